/*
 * Caches one Weather per city as Gson JSON in a private preferences file, keyed by city name.
 * getWeather returns null for a city never stored, and putWeather replaces that city's entry. The
 * preferences are opened lazily through the application instance, so the first call must come
 * after the application was created.
 */
package com.albeno.ar.frag.data

import android.content.Context

import com.albeno.ar.IdseeARApplication
import com.google.gson.Gson

import zallatia.yixun.weather.model.Weather

/**
 * The last weather fetched for each city, kept in the "zallatia_cities_weather" preferences (the
 * weather cache of WeatherConstants) so the weather screen can show it when there is no network.
 */
class ARWeatherDataSource private constructor() {

    companion object {
        /**
         * One instance for the whole process, created when the companion is loaded.
         */
        private val instance = ARWeatherDataSource()

        @JvmStatic
        fun getInstance(): ARWeatherDataSource = instance
    }

    private val gson = Gson()
    private val preferences by lazy {
        IdseeARApplication.getInstance().getSharedPreferences("zallatia_cities_weather", Context.MODE_PRIVATE)
    }

    fun getWeather(cityName: String): Weather? =
        preferences.getString(cityName, null)?.let { gson.fromJson(it, Weather::class.java) }

    /** A null weather (no detail in the answer) leaves the cached one in place. */
    fun putWeather(cityName: String, weather: Weather?) {
        if (weather != null) {
            preferences.edit().putString(cityName, gson.toJson(weather)).apply()
        }
    }
}
