package zallatia.yixun.weather.model;

/**
 * 风模型.
 *
 */
public class Wind {

}
