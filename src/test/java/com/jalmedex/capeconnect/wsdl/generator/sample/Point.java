package com.jalmedex.capeconnect.wsdl.generator.sample;

/** A JavaBean parameter, so the WSDL gets a schema type. */
public class Point {
    private int x;
    private int y;

    public int getX() { return x; }
    public void setX(int x) { this.x = x; }
    public int getY() { return y; }
    public void setY(int y) { this.y = y; }
}
