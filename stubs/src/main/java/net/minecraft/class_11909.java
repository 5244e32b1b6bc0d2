// Stand-in for Click (a mouse click: x, y, button).
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, int button) {
}
