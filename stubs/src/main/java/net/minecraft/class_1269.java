// Stand-in for ActionResult.
package net.minecraft;

public enum class_1269 {
    field_5811, // PASS
    field_5812; // SUCCESS

    @Override
    public String toString() { return this == field_5811 ? "PASS" : "SUCCESS"; }
}
