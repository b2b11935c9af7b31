package com.evsafen.weather.vo;

/**
 * 天氣實體類別. Every field starts as "" rather than null; the temperatures and the rain
 * probability are numbers in text.
 */
public class JieWeather {
    public String city = "", // 縣市
            weatherDesc = "", // 天氣現象
            maxTemperature = "", // 最高溫度
            minTemperature = "", // 最低溫度
            temperatureDesc = "", // 舒適度
            rainProbability = ""; // 降雨機率
}
