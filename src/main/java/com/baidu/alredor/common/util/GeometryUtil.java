/*
 * Computes the straight-line distance between two points, and the direction from a centre to an
 * end point in degrees using atan2, so the result lies between -180 and 180; the direction
 * truncates coordinates to int first.
 */
package com.baidu.alredor.common.util;

import android.graphics.PointF;

public final class GeometryUtil
{  
  public static float distance(PointF p0, PointF p1)
  {
	  float dx = p1.x - p0.x;
	  float dy = p1.y - p0.y;
	  return (float) Math.sqrt(dx * dx + dy * dy);
  }
  
  public static double angleDegrees(double cx, double cy, double ex, double ey)
  {
	  int dy = (int) ey - (int) cy;
	  int dx = (int) ex - (int) cx;
	  
	  double radiansAngle = Math.atan2(dy, dx);
	  double degreesAngle = radiansAngle * (180 / Math.PI);
	  return degreesAngle;
  }
}
