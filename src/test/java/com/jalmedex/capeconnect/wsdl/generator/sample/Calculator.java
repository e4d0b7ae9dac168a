package com.jalmedex.capeconnect.wsdl.generator.sample;

/** Service class the generator is pointed at. */
public class Calculator {

    public Point move(Point p, int dx) {
        Point r = new Point();
        r.setX(p.getX() + dx);
        r.setY(p.getY());
        return r;
    }

    public int add(int a, int b) {
        return a + b;
    }
}
