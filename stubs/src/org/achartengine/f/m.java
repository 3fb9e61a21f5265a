// Stands in for AChartEngine's point style (obfuscated build: org.achartengine.f.m): the mark drawn
// at each point of a line series.
package org.achartengine.f;

public enum m {
    X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT
}
