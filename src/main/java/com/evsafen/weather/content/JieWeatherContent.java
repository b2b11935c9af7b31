/*
 * Weather card with a temperature circle, a second circle showing rain probability (or, in global
 * mode, the condition text), a location row, the date and a tips line. updateWeather fetches the
 * whole list from the Taiwan or the global DAO. changeCity then picks the entry for one city, and
 * updateUI animates its values into the views. disableUI shows placeholders and disables the
 * controls until a city is found, and enableUI turns them back on. setUpUI fills the view fields
 * during initView, so updateWeather and changeCity need initView to have run first.
 */
package com.evsafen.weather.content;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.util.JieAnimation;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieTextCounter;
import com.evsafen.ui.util.JieTips;
import com.evsafen.weather.activity.JieWeatherSelectorActivity;
import com.evsafen.weather.data.JieWeatherGlobalDAO;
import com.evsafen.weather.data.JieWeatherTaiwanDAO;
import com.evsafen.weather.vo.JieWeather;

import java.util.ArrayList;

public class JieWeatherContent extends JieUIContent {

    /**
     * Selects the global DAO and texts. Set it before initView, because setUpUI reads it to decide
     * on tap handlers and the second circle's label.
     */
    public boolean isGlobalWeather = false;

    /**
     * City that is shown and looked up. changeCity overwrites it only when the lookup finds that
     * city.
     */
    public String defaultCity = "臺北市";

    /**
     * Replaced as a whole by each successful fetch, and passed to the selector screen when the
     * location row is tapped.
     */
    private ArrayList<JieWeather> weatherList = new ArrayList<JieWeather>();
    /**
     * Entry for defaultCity, and null until a lookup succeeds. The animation and tip methods that
     * read it check for null first.
     */
    private JieWeather weather = null;

    private RelativeLayout temperatureCircleLayout = null;
    private RelativeLayout rainCircleLayout = null;

    private LinearLayout locationLayout = null;
    private TextView locationTextView = null;

    private TextView weatherTipsTextView = null;
    private ImageView weatherImageView = null;
    private TextView dateTextView = null;

    private TextView temperatureTextView = null;
    private TextView rainTextView = null;
    private TextView rainLabelTextView = null;

    @Override
    protected void initView(final View itemView) {
        setUpUI((RelativeLayout) itemView);
    }

    @Override
    protected int getContentViewSource() {
        return R.layout.jie_weather_layout_content;
    }

    private void setUpUI(RelativeLayout layout) {
        RelativeLayout temperatureBgLayout = (RelativeLayout) layout.findViewById(R.id.temperatureBgCircleLayout);
        temperatureBgLayout.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(80), JieColor.primary, EvsaFenTools.dpToPx(1), JieColor.white));

        temperatureCircleLayout = (RelativeLayout) layout.findViewById(R.id.temperatureCircleLayout);
        temperatureCircleLayout.setBackgroundDrawable(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(70), JieColor.primary, EvsaFenTools.dpToPx(5), JieColor.white));
        JieAnimation.fadeIn(temperatureCircleLayout, 300);

        // Only Taiwan mode gets tap handlers: a tap replays the counter animation and shows the
        // tip after a 0.5 delay.
        if (!isGlobalWeather) {
            addClickListener(temperatureCircleLayout, new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {
                    playTemperatureCircleAnimation();

                    JieDelayCall.delay(0.5, new JieCallback() {
                        @Override
                        public void onComplete(Object data, JiePassObject passObject) {
                            showTemperatureTips();
                        }
                    });
                }
            });
        }

        RelativeLayout rainBgLayout = (RelativeLayout) layout.findViewById(R.id.rainBgCircleLayout);
        rainBgLayout.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(60), JieColor.primary, EvsaFenTools.dpToPx(1), JieColor.white));

        rainCircleLayout = (RelativeLayout) layout.findViewById(R.id.rainCircleLayout);
        rainCircleLayout.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(50), JieColor.primary, EvsaFenTools.dpToPx(5), JieColor.white));
        JieAnimation.fadeIn(rainCircleLayout, 300, 150);

        if (!isGlobalWeather) {
            addClickListener(rainCircleLayout, new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {
                    playRainCircleAnimation();

                    JieDelayCall.delay(0.5, new JieCallback() {
                        @Override
                        public void onComplete(Object data, JiePassObject passObject) {
                            showRainTips();
                        }
                    });
                }
            });
        }

        locationLayout = (LinearLayout) layout.findViewById(R.id.locationLayout);
        JieAnimation.fadeIn(locationLayout, 300, 300);
        addClickListener(locationLayout, new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                // Passes the current list, which the selector reads as its first pass object.
                openActivity(JieWeatherSelectorActivity.class, weatherList);
            }
        });

        ImageView locationImageView = (ImageView) layout.findViewById(R.id.locationImageView);
        locationImageView.setColorFilter(JieColor.white);

        weatherImageView = (ImageView) layout.findViewById(R.id.weatherImageView);

        temperatureTextView = (TextView) layout.findViewById(R.id.temperatureTextView);
        rainTextView = (TextView) layout.findViewById(R.id.rainTextView);

        locationTextView = (TextView) layout.findViewById(R.id.locationTextView);
        dateTextView = (TextView) layout.findViewById(R.id.dateTextView);
        weatherTipsTextView = (TextView) layout.findViewById(R.id.weatherTipsTextView);

        // Global weather has no rain probability, so the second circle is relabeled and updateUI
        // puts weatherDesc into it instead.
        if (isGlobalWeather) {
            rainLabelTextView = (TextView) layout.findViewById(R.id.rainLabelTextView);
            rainLabelTextView.setText("天氣狀態");
        }

    }

    /**
     * Resets the card to placeholders and disables taps. The date shows today as year/month/day
     * plus the weekday name. Without a network connection, the loading text is replaced at once by
     * a no-connection message.
     */
    private void disableUI() {
        temperatureTextView.setText("-");
        temperatureCircleLayout.setEnabled(false);
        rainTextView.setText("-");
        rainCircleLayout.setEnabled(false);
        locationTextView.setText(defaultCity);
        locationLayout.setEnabled(false);

        dateTextView.setText(JieDateTools.getTodayString("yyyy/MM/dd EEEE"));
        weatherTipsTextView.setText("正在載入天氣資訊中...");

        if (!EvsaFenTools.isConnectedNetwork()) {
            playWeatherTipsAnimation("目前沒有網路連線，無法取得天氣資訊。");
        }
    }

    /**
     * Re-enables taps and shows defaultCity; the values themselves are filled in by the animations
     * that updateUI schedules.
     */
    private void enableUI() {
        locationTextView.setText(defaultCity);
        temperatureCircleLayout.setEnabled(true);
        rainCircleLayout.setEnabled(true);
        locationLayout.setEnabled(true);
    }

    public void updateWeather() {
        // Placeholders stay up while the fetch runs. A failed fetch is only logged, which leaves
        // the placeholders shown and the controls disabled.
        disableUI();

        if (!isGlobalWeather) {
            JieWeatherTaiwanDAO.getWeatherList(new JieResponse() {

                @Override
                public void onSuccess(Object object, JiePassObject passObject) {
                    // The list is swapped in before changeCity, so the lookup searches the fresh
                    // data.
                    weatherList = (ArrayList<JieWeather>) object;
                    changeCity(defaultCity);
                }

                @Override
                public void onFailure(String error, JiePassObject passObject) {
                    JiePrint.print(error);
                }
            });
        } else {
            JieWeatherGlobalDAO.getWeatherList(new JieResponse() {

                @Override
                public void onSuccess(Object object, JiePassObject passObject) {
                    weatherList = (ArrayList<JieWeather>) object;
                    changeCity(defaultCity);
                }

                @Override
                public void onFailure(String error, JiePassObject passObject) {
                    JiePrint.print(error);
                }
            });
        }
    }

    public void changeCity(String city) {
        disableUI();
        // Finds the entry whose city field equals city. disableUI runs both before and after the
        // lookup, so the controls stay disabled unless the lookup succeeds and updateUI re-enables
        // them.
        weather = (JieWeather) JieArrayListTools.getObjectByKey("city", city, weatherList);
        disableUI();

        if (weather != null) {
            // An unknown city leaves defaultCity and the placeholders as they were, and is only
            // logged.
            defaultCity = city;
            updateUI();
        } else {
            JiePrint.print("查無此地點天氣。");
        }
    }

    private void updateUI() {
        enableUI();

        // Staggers the animations: temperature after 0.25 and, in Taiwan mode only, rain after
        // 0.4.
        JieDelayCall.delay(0.25f, new JieCallback() {
            @Override
            public void onComplete(Object data, JiePassObject passObject) {
                playTemperatureCircleAnimation();
            }
        });

        if (!isGlobalWeather) {
            JieDelayCall.delay(0.4, new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {
                    playRainCircleAnimation();
                }
            });

            // In Taiwan mode the tip comes from a separate request. The old text fades out, and
            // the new one is set and faded in after a 0.5 delay.
            JieWeatherTaiwanDAO.getWeatherTips(defaultCity, new JieResponse() {

                @Override
                public void onSuccess(Object speech, JiePassObject passObject) {
                    final String tipsSpeech = speech.toString();

                    JieAnimation.fadeOut(weatherTipsTextView, 500);

                    JieDelayCall.delay(0.5f, new JieCallback() {
                        @Override
                        public void onComplete(Object data, JiePassObject passObject) {
                            playWeatherTipsAnimation(tipsSpeech);
                        }
                    });
                }

                @Override
                public void onFailure(String error, JiePassObject passObject) {
                    JiePrint.print(error);
                }
            });
        } else {

            // Global mode makes no tips request, so the tip is built locally. For example, min 18
            // and max 25 give "今日氣溫：18℃ - 25℃ ".
            final String tipsSpeech = "今日氣溫：" + weather.minTemperature + "℃" + " - " + weather.maxTemperature + "℃" + " ";

            JieDelayCall.delay(0.5f, new JieCallback() {
                @Override
                public void onComplete(Object data, JiePassObject passObject) {
                    playWeatherTipsAnimation(tipsSpeech);
                }
            });
            // Here the second circle holds description text rather than a percentage, and it gets
            // no counter animation.
            rainTextView.setText(weather.weatherDesc);
            JieAnimation.fadeIn(rainTextView);
        }
    }

    public void playTemperatureCircleAnimation() {
        if (weather != null) {
            // The icon is looked up through the Taiwan DAO in both modes.
            weatherImageView.setImageResource(JieWeatherTaiwanDAO.getWeatherIconResource(weather));

            JieAnimation.alpha(temperatureCircleLayout, 0f, 1f, 500);

            // Shows the midpoint of the range using integer division. For example, min 18 and max
            // 25 give 18 + round(7/2) = 18 + 3 = 21, because 7/2 is already truncated to 3 before
            // Math.round. A non-numeric temperature string makes parseInt throw.
            int temp = Integer.parseInt(weather.minTemperature) + Math.round((Integer.parseInt(weather.maxTemperature) - Integer.parseInt(weather.minTemperature)) / 2);

            JieTextCounter counter = new JieTextCounter();
            counter.count(temperatureTextView, temp, "", "℃");
        }
    }

    public void playRainCircleAnimation() {
        if (weather != null) {

            JieAnimation.alpha(rainCircleLayout, 0f, 1f, 500);

            // Within this class, this is reached only in Taiwan mode, from updateUI and the rain
            // circle tap. For example, "30" counts up to 30%, and a non-numeric value makes
            // parseInt throw.
            int rainProbability = Integer.parseInt(weather.rainProbability);

            JieTextCounter counter = new JieTextCounter();
            counter.count(rainTextView, rainProbability, "", "%");
        }
    }

    public void playWeatherTipsAnimation(String speech) {
        // Sets the text, then fades it in. Callers that replace an existing tip fade the old one
        // out first.
        weatherTipsTextView.setText(speech);
        JieAnimation.fadeIn(weatherTipsTextView, 500);
    }

    public void showTemperatureTips() {
        if (weather != null) {
            // Joins city, today's range and temperatureDesc. For example, 臺北市 with 18 and 25
            // starts "臺北市→ 今日氣溫：18℃ - 25℃".
            JieTips.show(weather.city + "→ 今日氣溫：" + weather.minTemperature + "℃" + " - " + weather.maxTemperature + "℃" + " " + weather.temperatureDesc);
        }
    }

    public void showRainTips() {
        if (weather != null) {
            // Joins city, rain probability with a percent sign and weatherDesc into one tip.
            JieTips.show(weather.city + "→ 降雨機率：" + weather.rainProbability + "%" + " " + weather.weatherDesc);
        }
    }

}
