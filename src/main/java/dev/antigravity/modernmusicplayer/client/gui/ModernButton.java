/*
 * Clickable widget that draws its own filled box, one-pixel border and centered label, with colors
 * chosen from a Style and from whether it is enabled and hovered. Presses go to an onPress
 * callback that receives the button itself, so one handler can inspect or restyle whichever button
 * fired. The setters return this for chaining, and activeTab changes the look only when the style
 * is TAB.
 */
package dev.antigravity.modernmusicplayer.client.gui;

import java.util.function.Consumer;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

public class ModernButton extends class_339 {

    public enum Style { DEFAULT, PRIMARY, PURPLE, DANGER, TAB, ICON }

    /**
     * May be null, in which case clicks do nothing.
     */
    private final Consumer<ModernButton> onPress;
    private Style style = Style.DEFAULT;
    private boolean activeTab = false;

    /**
     * Leaves the style at DEFAULT.
     */
    public ModernButton(int x, int y, int w, int h, class_2561 text, Consumer<ModernButton> onPress) {
        super(x, y, w, h, text);
        this.onPress = onPress;
    }

    public ModernButton(int x, int y, int w, int h, class_2561 text, Style style, Consumer<ModernButton> onPress) {
        super(x, y, w, h, text);
        this.style = style;
        this.onPress = onPress;
    }

    public ModernButton setStyle(Style style) { this.style = style; return this; }
    public ModernButton setActiveTab(boolean activeTab) { this.activeTab = activeTab; return this; }

    @Override
    public void method_25348(class_11909 click, boolean doubleClick) {
        // A disabled button (field_22763 false) swallows clicks without calling the handler.
        if (this.field_22763 && onPress != null) onPress.accept(this);
    }

    @Override
    protected void method_47399(class_6382 builder) {
        this.method_37021(builder);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_310 client = class_310.method_1551();
        class_327 tr = client.field_1772;
        // Hover needs the button to be enabled, so disabled buttons never get hover colors.
        boolean hovered = this.method_49606() && field_22763;

        int x = this.method_46426(), y = this.method_46427();
        int w = this.method_25368(), h = this.method_25364();

        int bgColor, borderColor, textColor;

        // The disabled palette overrides every style, including an active tab.
        if (!field_22763) {
            bgColor = 0xFF14171E; borderColor = 0xFF222632; textColor = 0xFF555B6E;
        } else {
            switch (style) {
                case PRIMARY -> {
                    bgColor = hovered ? 0xFF00D67A : 0xFF00C06D;
                    borderColor = hovered ? 0xFF5CFFB0 : 0xFF00A85F;
                    textColor = 0xFF0B1B13;
                }
                case PURPLE -> {
                    bgColor = hovered ? 0xFF9B6EF8 : 0xFF8A5CF6;
                    borderColor = hovered ? 0xFFC4B5FD : 0xFF7C3AED;
                    textColor = 0xFFFFFFFF;
                }
                case DANGER -> {
                    bgColor = hovered ? 0xFFE05260 : 0xFFC93B49;
                    borderColor = hovered ? 0xFFFFA0A8 : 0xFFA52835;
                    textColor = 0xFFFFFFFF;
                }
                case TAB -> {
                    if (activeTab) {
                        bgColor = 0xFF282C38; borderColor = 0xFF8A5CF6; textColor = 0xFFFFFFFF;
                    } else {
                        bgColor = hovered ? 0xFF222632 : 0xFF1A1C24;
                        borderColor = hovered ? 0xFF3E4458 : 0xFF222530;
                        textColor = hovered ? 0xFFFFFFFF : 0xFFABB2BF;
                    }
                }
                case ICON -> {
                    bgColor = hovered ? 0xFF2E3342 : 0xFF212530;
                    borderColor = hovered ? 0xFF4F576D : 0xFF2D3342;
                    textColor = hovered ? 0xFFFFFFFF : 0xFFCED4DF;
                }
                default -> { // DEFAULT
                    bgColor = hovered ? 0xFF2C3140 : 0xFF1E222D;
                    borderColor = hovered ? 0xFF4E566F : 0xFF2F3547;
                    textColor = hovered ? 0xFFFFFFFF : 0xFFE2E8F0;
                }
            }
        }

        // Draw background and border
        context.method_25294(x + 1, y + 1, x + w - 1, y + h - 1, bgColor);
        // The background leaves a one-pixel ring, then the top and bottom edges span the full
        // width while the left and right edges run only between them, so no corner is painted
        // twice; with x=10 and w=20 the top spans 10 to 30 and the right edge is column 29.
        context.method_25294(x, y, x + w, y + 1, borderColor);
        context.method_25294(x, y + h - 1, x + w, y + h, borderColor);
        context.method_25294(x, y + 1, x + 1, y + h - 1, borderColor);
        context.method_25294(x + w - 1, y + 1, x + w, y + h - 1, borderColor);

        // Active tab designator left bar
        if (style == Style.TAB && activeTab) {
            // A two-pixel accent bar is painted over the left of the background, inside the
            // border.
            context.method_25294(x + 1, y + 1, x + 3, y + h - 1, 0xFF8A5CF6);
        }

        // Draw Text Centered
        int textW = tr.method_27525(this.method_25369());
        // Integer division centers the label, with 8 taken as the text height: w=100 and textW=40
        // give textX = x+30, and h=20 gives textY = y+6; odd leftovers round toward the top-left.
        int textX = x + (w - textW) / 2;
        int textY = y + (h - 8) / 2;
        // The last argument turns the shadow on for every style except PRIMARY, whose dark text
        // sits on a green fill.
        context.method_51439(tr, this.method_25369(), textX, textY, textColor, style != Style.PRIMARY);
    }
}
