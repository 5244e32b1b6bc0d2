// Stand-in game: client commands (tooltip, key, screen, click, type, scroll, shot, pose).
package net.minecraft.client.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;
import net.bytebuddy.ByteBuddy;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1043;
import net.minecraft.class_10055;
import net.minecraft.class_1044;
import net.minecraft.class_10712;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_572;
import net.minecraft.class_591;
import net.minecraft.class_630;
import net.minecraft.class_746;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class ClientCommands {
    private static final Map<String, Integer> KEYS = Map.of("ENTER", 257, "ESCAPE", 256, "ESC", 256,
            "BACKSPACE", 259, "TAB", 258, "SPACE", 32, "KP_ENTER", 335, "UP", 265, "DOWN", 264);

    private ClientCommands() {
    }

    /** Runs one client command line; false when the command is not a client command. */
    public static boolean run(String line) {
        String trimmed = line.trim();
        int sp = trimmed.indexOf(' ');
        String cmd = sp < 0 ? trimmed : trimmed.substring(0, sp);
        String arg = sp < 0 ? "" : trimmed.substring(sp + 1).trim();
        class_310 client = class_310.method_1551();
        try {
            switch (cmd) {
                case "tooltip" -> tooltip(client);
                case "key" -> key(client, arg);
                case "screen" -> screen(client);
                case "click" -> click(client, arg);
                case "type" -> type(client, arg);
                case "scroll" -> scroll(client, arg);
                case "shot" -> shot(client, arg);
                case "pose" -> pose(client);
                default -> {
                    return false;
                }
            }
        } catch (Exception e) {
            System.out.println(cmd + ": failed: " + e);
        }
        return true;
    }

    private static void tooltip(class_310 client) {
        class_746 player = client.field_1724;
        class_1799 stack = player == null ? null : player.method_6047();
        if (stack == null || stack.method_7960()) {
            System.out.println("tooltip: empty hand");
            return;
        }
        stack.method_7909().method_67187(stack, class_1792.class_9635.DEFAULT, class_10712.DEFAULT,
                t -> System.out.println(t.getString()), class_1836.BASIC);
    }

    private static void key(class_310 client, String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        int code;
        if (KEYS.containsKey(upper)) code = KEYS.get(upper);
        else if (upper.length() == 1) code = upper.charAt(0);
        else code = Integer.parseInt(name);
        class_437 screen = client.field_1755;
        if (screen != null) {
            boolean handled = screen.method_25404(new class_11908(code, 0, 0));
            System.out.println("key " + name + ": " + (handled ? "handled" : "not handled") + " by "
                    + screen.getClass().getSimpleName());
            return;
        }
        int n = 0;
        for (class_304 binding : KeyBindingHelper.REGISTERED) {
            if (binding.getCode() == code) {
                binding.press();
                n++;
                System.out.println("key " + name + ": pressed " + binding.getTranslationKey());
            }
        }
        if (n == 0) System.out.println("key " + name + ": no screen and no key binding");
    }

    private static class_437 openScreen(class_310 client) {
        class_437 screen = client.field_1755;
        if (screen == null) System.out.println("no screen open");
        return screen;
    }

    private static void screen(class_310 client) {
        class_437 screen = openScreen(client);
        if (screen == null) return;
        client.renderFrame();
        System.out.println("screen " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\" "
                + screen.field_22789 + "x" + screen.field_22790);
        for (class_364 child : screen.children()) {
            if (!(child instanceof class_339 w)) {
                System.out.println("  element " + child.getClass().getSimpleName());
                continue;
            }
            StringBuilder sb = new StringBuilder("  ").append(kind(w)).append(" \"").append(label(w)).append("\" ")
                    .append(w.method_46426()).append(' ').append(w.method_46427()).append(' ')
                    .append(w.method_25368()).append(' ').append(w.method_25364());
            if (w instanceof class_342 field) sb.append(" text=\"").append(field.method_1882()).append('"');
            if (!w.field_22763) sb.append(" inactive");
            if (w.method_25370()) sb.append(" focused");
            System.out.println(sb);
        }
        class_332 frame = client.getLastFrame();
        if (frame == null) return;
        for (class_332.Op op : frame.ops) {
            if (op instanceof class_332.Text t) {
                if (!t.text().isBlank()) System.out.println("  text \"" + t.text() + "\" " + t.x() + " " + t.y());
            } else if (op instanceof class_332.Texture t)
                System.out.println("  texture " + t.id() + " " + t.x1() + " " + t.y1() + " " + (t.x2() - t.x1()) + " " + (t.y2() - t.y1()));
            else if (op instanceof class_332.Item i) System.out.println("  item " + i.label() + " " + i.x() + " " + i.y());
            else if (op instanceof class_332.Tooltip t) System.out.println("  tooltip " + String.join(" | ", t.lines()));
        }
    }

    private static String kind(class_339 w) {
        if (w instanceof class_342) return "textfield";
        if (w instanceof class_357) return "slider";
        return "button";
    }

    private static String label(class_339 w) {
        return w.method_25369() == null ? "" : w.method_25369().getString();
    }

    private static void click(class_310 client, String arg) {
        class_437 screen = openScreen(client);
        if (screen == null) return;
        String[] xy = arg.split("\\s+");
        double x;
        double y;
        String what;
        if (xy.length == 2 && xy[0].matches("-?\\d+") && xy[1].matches("-?\\d+")) {
            x = Integer.parseInt(xy[0]);
            y = Integer.parseInt(xy[1]);
            what = "(" + (int) x + ", " + (int) y + ")";
        } else {
            class_339 target = findWidget(screen, arg, false);
            if (target == null) target = findWidget(screen, arg, true);
            if (target == null) {
                System.out.println("click: no widget labelled \"" + arg + "\"");
                return;
            }
            x = target.method_46426() + target.method_25368() / 2;
            y = target.method_46427() + target.method_25364() / 2;
            what = "\"" + label(target) + "\"";
        }
        client.mouseX = (int) x;
        client.mouseY = (int) y;
        boolean handled = screen.method_25402(new class_11909(x, y, 0), false);
        System.out.println("click " + what + ": " + (handled ? "handled" : "nothing there"));
    }

    private static class_339 findWidget(class_437 screen, String text, boolean ignoreCase) {
        String needle = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
        for (class_364 child : screen.children()) {
            if (child instanceof class_339 w) {
                String l = ignoreCase ? label(w).toLowerCase(Locale.ROOT) : label(w);
                if (l.contains(needle)) return w;
            }
        }
        return null;
    }

    private static void type(class_310 client, String text) {
        class_437 screen = openScreen(client);
        if (screen == null) return;
        class_342 field = screen.getFocusedElement() instanceof class_342 f ? f : null;
        if (field == null) {
            for (class_364 child : screen.children()) {
                if (child instanceof class_342 f) {
                    field = f;
                    break;
                }
            }
        }
        if (field == null) {
            System.out.println("type: no text field");
            return;
        }
        screen.setFocusedElement(field);
        field.write(text);
        System.out.println("type: \"" + field.method_1882() + "\"");
    }

    private static void scroll(class_310 client, String arg) {
        class_437 screen = openScreen(client);
        if (screen == null) return;
        double amount = Double.parseDouble(arg);
        boolean handled = screen.method_25401(screen.field_22789 / 2.0, screen.field_22790 / 2.0, 0, amount);
        System.out.println("scroll " + arg + ": " + (handled ? "handled" : "not handled"));
    }

    // ---- shot: paints the recorded frame ----

    private static void shot(class_310 client, String file) throws Exception {
        class_437 screen = openScreen(client);
        if (screen == null) return;
        client.renderFrame();
        class_332 frame = client.getLastFrame();
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(class_310.WIDTH, class_310.HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x2B3A4A));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Font font = new Font("DejaVu Sans Mono", Font.PLAIN, 10);
        Font small = new Font("DejaVu Sans", Font.PLAIN, 6);
        for (class_332.Op op : frame == null ? List.<class_332.Op>of() : frame.ops) {
            if (op instanceof class_332.Fill f) {
                g.setColor(new Color(f.color(), true));
                g.fillRect(f.x1(), f.y1(), f.x2() - f.x1(), f.y2() - f.y1());
            } else if (op instanceof class_332.Text t) {
                g.setFont(font);
                int c = t.color();
                if ((c >>> 24) == 0) c |= 0xFF000000;
                if (t.shadow()) drawChars(g, t.text(), t.x() + 1, t.y() + 1, new Color((c & 0xFF000000) | ((c & 0xFCFCFC) >> 2), true));
                drawChars(g, t.text(), t.x(), t.y(), new Color(c, true));
            } else if (op instanceof class_332.Texture t) {
                class_1044 tex = client.method_1531().getTexture(t.id());
                if (tex instanceof class_1043 nt) {
                    BufferedImage src = nt.getImage().getImage();
                    int w = src.getWidth(), h = src.getHeight();
                    g.drawImage(src, t.x1(), t.y1(), t.x2(), t.y2(), Math.round(t.u1() * w), Math.round(t.v1() * h),
                            Math.round(t.u2() * w), Math.round(t.v2() * h), null);
                } else {
                    g.setColor(Color.MAGENTA);
                    g.fillRect(t.x1(), t.y1(), t.x2() - t.x1(), t.y2() - t.y1());
                }
            } else if (op instanceof class_332.Item i) {
                g.setColor(new Color(0x8B8B8B));
                g.fillRect(i.x(), i.y(), 16, 16);
                g.setColor(new Color(0x373737));
                g.setStroke(new BasicStroke(1));
                g.drawRect(i.x(), i.y(), 15, 15);
                String name = i.label().substring(i.label().indexOf(':') + 1);
                g.setFont(small);
                g.setColor(Color.WHITE);
                g.drawString(name.length() > 5 ? name.substring(0, 5) : name, i.x() + 1, i.y() + 10);
            } else if (op instanceof class_332.Tooltip t) {
                int w = 0;
                for (String l : t.lines()) w = Math.max(w, client.field_1772.method_1727(l));
                int h = t.lines().size() * 10 + 6;
                int x = Math.min(t.x() + 12, img.getWidth() - w - 8);
                int y = Math.max(0, Math.min(t.y() - 12, img.getHeight() - h));
                g.setColor(new Color(0xF0100010, true));
                g.fillRect(x, y, w + 8, h);
                g.setColor(new Color(0x5000FF));
                g.drawRect(x, y, w + 7, h - 1);
                g.setFont(font);
                for (int n = 0; n < t.lines().size(); n++) drawChars(g, t.lines().get(n), x + 4, y + 3 + n * 10, Color.WHITE);
            }
        }
        g.dispose();
        File out = new File(file);
        ImageIO.write(img, "png", out);
        System.out.println("shot: " + out.getPath() + " (" + (frame == null ? 0 : frame.ops.size()) + " draw calls)");
    }

    /** Draws text one character per 6 px cell, so it lines up with the stand-in text widths. */
    private static void drawChars(Graphics2D g, String text, int x, int y, Color color) {
        g.setColor(color);
        Font mono = g.getFont();
        int cx = x;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            g.setFont(mono.canDisplay(cp) ? mono : SYMBOLS);
            g.drawString(new String(Character.toChars(cp)), cx, y + 8);
            cx += 6;
            i += Character.charCount(cp);
        }
        g.setFont(mono);
    }

    private static final Font SYMBOLS = new Font("DejaVu Sans", Font.PLAIN, 9);

    // ---- pose: the player model with the mod's client mixins applied the plain way ----

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void pose(class_310 client) throws Exception {
        class_746 player = client.field_1724;
        if (player == null) {
            System.out.println("pose: no player");
            return;
        }
        List<Class<?>> mixins = playerModelMixins();
        class_591 template = new class_591(new class_630(0f, 0f, 0f));
        class_572 model = template;
        Class<?> mixinClass = null;
        if (!mixins.isEmpty()) {
            // Only the first matching mixin is applied, and as a subclass with its @Shadow fields
            // copied from a plain model; Mixin merges every mixin into the target class itself.
            mixinClass = mixins.get(0);
            Class<?> sub = new ByteBuddy().subclass(mixinClass).make()
                    .load(mixinClass.getClassLoader(), ClassLoadingStrategy.Default.WRAPPER).getLoaded();
            model = (class_572) sub.getConstructor(class_630.class).newInstance(new class_630(0f, 0f, 0f));
            for (Field f : mixinClass.getDeclaredFields()) {
                if (!f.isAnnotationPresent(Shadow.class)) continue;
                f.setAccessible(true);
                f.set(model, class_591.class.getField(f.getName()).get(template));
            }
        }
        class_10055 state = new class_10055();
        state.field_53528 = player.method_5628();
        state.field_53328 = client.ticks;
        state.field_63601 = player.method_6047();
        state.field_63602 = player.method_6079();
        model.method_62110(state);
        // Each injection into method_62110 runs once after the whole method, whatever its @At
        // point; Mixin would run it at that point inside the method.
        if (mixinClass != null) {
            for (Method m : mixinClass.getDeclaredMethods()) {
                Inject inject = m.getAnnotation(Inject.class);
                if (inject == null) continue;
                for (String target : inject.method()) {
                    if (target.startsWith("method_62110")) {
                        m.setAccessible(true);
                        m.invoke(model, state, new CallbackInfo("method_62110"));
                    }
                }
            }
        }
        Map<String, class_630> parts = new LinkedHashMap<>();
        parts.put("head", model.field_3398);
        parts.put("hat", model.field_3394);
        parts.put("body", model.field_3391);
        parts.put("rightArm", model.field_3401);
        parts.put("leftArm", model.field_27433);
        parts.put("rightLeg", model.field_3392);
        parts.put("leftLeg", model.field_3397);
        Object outer = mixinClass != null ? model : template;
        Class<?> outerClass = mixinClass != null ? mixinClass : class_591.class;
        String[][] outerFields = {{"jacket", "field_3483"}, {"rightSleeve", "field_3486"}, {"leftSleeve", "field_3484"},
                {"rightPants", "field_3479"}, {"leftPants", "field_3482"}};
        for (String[] f : outerFields) parts.put(f[0], (class_630) outerClass.getField(f[1]).get(outer));
        System.out.println("pose: player " + state.field_53528 + " age " + (long) state.field_53328
                + (mixinClass != null ? " with " + mixinClass.getSimpleName() : " (no model mixin)"));
        for (Map.Entry<String, class_630> e : parts.entrySet()) {
            class_630 p = e.getValue();
            System.out.println(String.format(Locale.ROOT, "  %-11s pitch %7.3f yaw %7.3f roll %7.3f pivot %.2f %.2f %.2f",
                    e.getKey(), p.field_3654, p.field_3675, p.field_3674, p.field_3657, p.field_3656, p.field_3655));
        }
    }

    /** The client mixins, from the mod's mixin configs, that target the player model. */
    private static List<Class<?>> playerModelMixins() throws Exception {
        List<Class<?>> found = new ArrayList<>();
        JsonObject mod = readJson("fabric.mod.json");
        if (mod == null || !mod.has("mixins")) return found;
        for (JsonElement entry : mod.getAsJsonArray("mixins")) {
            String name = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
            JsonObject config = readJson(name);
            if (config == null) continue;
            String pkg = config.get("package").getAsString();
            List<JsonElement> names = new ArrayList<>();
            for (String side : new String[] {"mixins", "client"}) {
                JsonArray arr = config.has(side) ? config.getAsJsonArray(side) : new JsonArray();
                arr.forEach(names::add);
            }
            for (JsonElement n : names) {
                Class<?> c = Class.forName(pkg + "." + n.getAsString());
                Mixin m = c.getAnnotation(Mixin.class);
                if (m != null && List.of(m.value()).contains(class_591.class)) found.add(c);
            }
        }
        return found;
    }

    private static JsonObject readJson(String resource) throws Exception {
        try (InputStream in = ClientCommands.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) return null;
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
