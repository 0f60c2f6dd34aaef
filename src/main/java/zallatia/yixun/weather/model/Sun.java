/*
 * Declares an empty type with no fields or methods at all.
 */
package zallatia.yixun.weather.model;

public class Sun {
}
