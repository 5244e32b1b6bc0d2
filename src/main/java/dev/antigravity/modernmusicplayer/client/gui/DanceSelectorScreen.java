/*
 * Modal screen for picking one of five dances or stopping; picking any option closes it.
 * method_25426 places a centered card with two columns of three buttons and marks the active dance
 * with a play marker and the PURPLE style. method_25394 paints the same card behind those buttons,
 * so both methods must use the same geometry numbers. Each dance button goes through selectDance,
 * which calls DanceManager.setDance, shows a status line through method_7353 and closes the
 * screen. B or Escape also closes it.
 */
package dev.antigravity.modernmusicplayer.client.gui;

import dev.antigravity.modernmusicplayer.client.animation.DanceManager;
import dev.antigravity.modernmusicplayer.util.MMPLang;

import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public class DanceSelectorScreen extends class_437 {

    public DanceSelectorScreen() {
        super(class_2561.method_43470("Dance Studio"));
    }

    @Override
    protected void method_25426() {
        method_37067();

        // Width is capped at 272 and otherwise leaves 12 pixels on each side; in a 200-wide window
        // cardW is 176 and cardX is 12.
        int cardW = Math.min(272, this.field_22789 - 24);
        int cardH = 142;
        int cardX = (this.field_22789 - cardW) / 2;
        int cardY = (this.field_22790 - cardH) / 2;

        DanceManager.DanceType active = DanceManager.getDance();

        // Buttons setup in a grid of 2 columns
        int colW = (cardW - 32) / 2;
        // Padding is 12 on each side with an 8-pixel gap between columns, hence (cardW - 32) / 2.
        // At cardW 272 each column is 120 wide, starting at cardX+12 and cardX+140.
        int col1X = cardX + 12;
        int col2X = col1X + colW + 8;

        // Rows start below the title bar drawn in method_25394 and repeat every 28 pixels. Buttons
        // are 22 high, leaving 6-pixel gaps, and the third row ends at cardY+114, inside the
        // 142-high card.
        int row1Y = cardY + 36;
        int row2Y = row1Y + 28;
        int row3Y = row2Y + 28;
        int btnH = 22;

        // Each label is built once here, so the marker and style show the state from when the
        // screen was initialised.
        class_2561 dembowText = class_2561.method_43470(active == DanceManager.DanceType.DEMBOW ? "▶ 🎵 Dembow" : "🎵 Dembow");
        method_37063(new ModernButton(col1X, row1Y, colW, btnH, dembowText,
                active == DanceManager.DanceType.DEMBOW ? ModernButton.Style.PURPLE : ModernButton.Style.DEFAULT,
                btn -> selectDance(DanceManager.DanceType.DEMBOW)));

        class_2561 cumbiaText = class_2561.method_43470(active == DanceManager.DanceType.CUMBIA ? "▶ 💃 Cumbia" : "💃 Cumbia");
        method_37063(new ModernButton(col1X, row2Y, colW, btnH, cumbiaText,
                active == DanceManager.DanceType.CUMBIA ? ModernButton.Style.PURPLE : ModernButton.Style.DEFAULT,
                btn -> selectDance(DanceManager.DanceType.CUMBIA)));

        class_2561 discoText = class_2561.method_43470(active == DanceManager.DanceType.DISCO ? "▶ 🪩 Disco" : "🪩 Disco");
        method_37063(new ModernButton(col1X, row3Y, colW, btnH, discoText,
                active == DanceManager.DanceType.DISCO ? ModernButton.Style.PURPLE : ModernButton.Style.DEFAULT,
                btn -> selectDance(DanceManager.DanceType.DISCO)));

        class_2561 twerkText = class_2561.method_43470(active == DanceManager.DanceType.TWERK ? "▶ 🍑 Twerk" : "🍑 Twerk");
        method_37063(new ModernButton(col2X, row1Y, colW, btnH, twerkText,
                active == DanceManager.DanceType.TWERK ? ModernButton.Style.PURPLE : ModernButton.Style.DEFAULT,
                btn -> selectDance(DanceManager.DanceType.TWERK)));

        class_2561 electroText = class_2561.method_43470(active == DanceManager.DanceType.ELECTRO ? "▶ ⚡ Electro" : "⚡ Electro");
        method_37063(new ModernButton(col2X, row2Y, colW, btnH, electroText,
                active == DanceManager.DanceType.ELECTRO ? ModernButton.Style.PURPLE : ModernButton.Style.DEFAULT,
                btn -> selectDance(DanceManager.DanceType.ELECTRO)));

        // Stop has its own handler instead of selectDance because it shows a different status line
        // before closing.
        class_2561 stopText = MMPLang.text("⏹ Detener", "⏹ Stop");
        method_37063(new ModernButton(col2X, row3Y, colW, btnH, stopText,
                ModernButton.Style.DANGER, btn -> {
                    DanceManager.stopDance();
                    if (field_22787 != null && field_22787.field_1724 != null) {
                        field_22787.field_1724.method_7353(MMPLang.text("⏹ Baile detenido.", "⏹ Dance stopped.").method_27661()
                                .method_27694(s -> s.method_36139(0xE06C75)), true);
                    }
                    method_25419();
                }));

        // Close button
        method_37063(new ModernButton(cardX + cardW - 22, cardY + 5, 16, 16, class_2561.method_43470("✕"),
                ModernButton.Style.DEFAULT, btn -> method_25419()));
    }

    /**
     * Shared by all five dance buttons. setDance ignores a repeat of the active dance, but the
     * status line still appears and the screen still closes.
     */
    private void selectDance(DanceManager.DanceType dance) {
        DanceManager.setDance(dance);
        if (field_22787 != null && field_22787.field_1724 != null) {
            field_22787.field_1724.method_7353(class_2561.method_43470(MMPLang.t("🕺 Bailando: ", "🕺 Dancing: ") + dance.getDisplayName()
                    + MMPLang.t(" (Camina para parar)", " (Walk to stop)")).method_27694(s -> s.method_36139(0x98C379)), true);
        }
        method_25419();
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Both B and Escape close the screen and consume the key; all other keys go to super.
        if (input.comp_4795() == GLFW.GLFW_KEY_B || input.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Semi-transparent dark background overlay
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);

        // Must match the layout numbers in method_25426, or the painted card and the buttons will
        // no longer line up.
        int cardW = Math.min(272, this.field_22789 - 24);
        int cardH = 142;
        int cardX = (this.field_22789 - cardW) / 2;
        int cardY = (this.field_22790 - cardH) / 2;

        // Shadow
        context.method_25294(cardX + 3, cardY + 3, cardX + cardW + 3, cardY + cardH + 3, 0x44000000);
        // Main shell
        context.method_25294(cardX, cardY, cardX + cardW, cardY + cardH, 0xFA1E1E2E);
        // Four one-pixel strips make the border; the side strips leave out the top and bottom
        // pixel, which the horizontal strips already cover.
        context.method_25294(cardX, cardY, cardX + cardW, cardY + 1, 0xFF45475A);
        context.method_25294(cardX, cardY + cardH - 1, cardX + cardW, cardY + cardH, 0xFF45475A);
        context.method_25294(cardX, cardY + 1, cardX + 1, cardY + cardH - 1, 0xFF45475A);
        context.method_25294(cardX + cardW - 1, cardY + 1, cardX + cardW, cardY + cardH - 1, 0xFF45475A);

        // Title bar
        context.method_25294(cardX + 1, cardY + 1, cardX + cardW - 1, cardY + 26, 0xFF181825);
        // The title bar covers cardY+1 to cardY+26 and is followed by a one-pixel divider at
        // cardY+26; the first button row starts below it at cardY+36.
        context.method_25294(cardX + 1, cardY + 26, cardX + cardW - 1, cardY + 27, 0xFF313244);

        context.method_51439(this.field_22793, class_2561.method_43470("🕺 Dance Studio"), cardX + 10, cardY + 9, 0xFFCDD6F4, true);
        // The key hint is drawn at a fixed offset of 96 from the card's left edge, next to the
        // title.
        context.method_51439(this.field_22793, class_2561.method_43470("[B]").method_27694(s -> s.method_36139(0x6C7086)), cardX + 96, cardY + 9, 0xFF6C7086, false);

        // Called last so the buttons are drawn on top of the card.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
