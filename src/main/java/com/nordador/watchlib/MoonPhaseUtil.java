package com.nordador.watchlib;

import android.util.Log;

import java.util.Calendar;

/**
 * Gives the day's position in the lunar cycle as a fraction from 0 up to 1.
 */
public class MoonPhaseUtil {

    private static final String TAG = "MoonView";


    /**
     * Mean synodic month in days.
     */
    private static final double MOON_PHASE_LENGTH = 29.530588853;

    public static final MoonPhaseUtil getInstance()
    {
        if ( instance == null )
        {
            instance = new MoonPhaseUtil();
        }
        return instance;
    }
    private static MoonPhaseUtil instance;

    public double computeMoonPhase(Calendar mCalendar) { // 달의 위상 구하기 (0~1)
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH) + 1; //getMonth : 0~11 =>1을 더해야 현재 날짜
        int date = mCalendar.get(Calendar.DATE);
        double transformedYear;
        int transformedMonth;
        // Integer division: (12 - month) / 10 is 1 only for January and February, 0 otherwise.
        transformedYear = year - Math.floor((12 - month) / 10); //1월, 2월은 전년도로 계산
        Log.i(TAG, "transformedYear: "+transformedYear);
        // Shifted so March is 0 and February is 11.
        transformedMonth = (month + 9); // 달력에 9 추가시켜 3월 기준으로 만듬
        if (transformedMonth >= 12) { //3월 기준으로 만들어줌
            transformedMonth = transformedMonth - 12;
        }
        Log.i(TAG, "transformedMonth: "+transformedMonth);

        // j1 and j2 count days from the shifted year and month; j3 is the century correction.
        double j1 = Math.floor(365.25 * (transformedYear + 4712));
        double j2 = Math.floor(30.6 * transformedMonth + 0.5);
        double j3 = Math.floor(Math.floor(transformedYear / 100 + 49) * 0.75) - 38;

        double intermediate = j1 + j2 + date + 59;
        if (intermediate > 2299160) { //이 날짜를 기준으로 달력이 변환 됨 (1582년 10월 그레고리력 전환)
            intermediate = intermediate - j3;
        }
        Log.i(TAG, "intermediate: "+intermediate);

        double normalizedMoonAge = (intermediate - 2451550.1) / MOON_PHASE_LENGTH; //2451550.1 : 2000년 기준 시점
        //  MOON_PHASE_LENGTH : 달의 한바퀴 주기 값을 나눠서 1을 만든다.
        //NormalizedMoonAge : 그 날짜 달의 진행 길이 비율       //0~1사이 값
        normalizedMoonAge = normalizedMoonAge - Math.floor(normalizedMoonAge); //.xxx만 가져오는 방법
        if (normalizedMoonAge < 0) {
            normalizedMoonAge += 1;
        }
        Log.i(TAG, "normalizedPhase: "+normalizedMoonAge);

        return normalizedMoonAge;
    }

    /**
     * 180 degrees times phase, in radians, so a phase of 0.5 gives π/2 and the whole cycle spans
     * only 0 to π.
     */
    public double getMoonPhaseRadian(Calendar cal){
        double moonPhase = computeMoonPhase(cal);
        double radianValue = Math.PI / 180;

        return 180 * moonPhase * radianValue;
    }

    /**
     * Equals 180 times phase, e.g. 0.5 gives 90 degrees.
     */
    public double getMoonPhaseDeg(Calendar cal){
        return Math.toDegrees(getMoonPhaseRadian(cal));
    }
}
