/*
 * Contract through which PDManager's dialog pushes max value, progress and animation speed.
 */
package com.albeno.sdk.offline.progress;

/**
 * <p>
 * 功能描述 :
 *     实现此接口，满足一些最为简单的一些功能需求，
 *     以注入PDManager中
 */

public interface PDIndeterminate {

  void setMax(int max);
  void setProgress(int progress);
  void setAnimationSpeed(float scale);
}
