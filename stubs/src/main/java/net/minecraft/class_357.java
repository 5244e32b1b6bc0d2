// Stand-in for SliderWidget: a click sets the value (0..1) from the click's x.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    /**
     * Only a click sets the value here; the game's slider also follows mouse drags and arrow keys.
     */
    @Override
    public void method_25348(class_11909 click, boolean doubled) {
        double v = (click.comp_4798() - (method_46426() + 4)) / (double) (method_25368() - 8);
        v = Math.max(0.0, Math.min(1.0, v));
        double old = field_22753;
        field_22753 = v;
        if (old != v) method_25344();
        method_25346();
    }

    protected abstract void method_25344();

    protected abstract void method_25346();

    @Override
    protected void method_47399(class_6382 builder) {
    }
}
