// Stand-in game: loads the mod from fabric.mod.json, runs an integrated server and a client at 20 ticks a second, reads commands from stdin.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_10185;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1661;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_8791;
import net.minecraft.server.MinecraftServer;

public final class Main {
    /** `net on`: print each payload as it is delivered. */
    public static volatile boolean netLog;
    public static MinecraftServer server;
    /** The local player on the server. */
    public static class_3222 serverPlayer;
    private static class_3218 serverWorld;
    private static class_638 clientWorld;
    private static class_746 clientPlayer;
    private static class_310 client;
    private static final PacketSender SENDER = new PacketSender() {};
    private static final Map<String, class_3244> connections = new LinkedHashMap<>();
    private static final Map<String, String> lastErrors = new HashMap<>();
    private static class_2350 facing = class_2350.field_11043;
    private static int nextEntityId = 1;
    private static long ticks, resumeAt;
    private static boolean running = true;

    private Main() {
    }

    /**
     * Ignores its arguments and runs a 20-tick-a-second loop fed by stdin commands, unlike
     * Minecraft's client Main, which parses launch options and starts the full game.
     */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("ready: " + serverPlayer.name + " at 0.5 64 0.5, facing north");

        LinkedBlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) commands.add(line);
            } catch (IOException ignored) {
            }
            commands.add("quit");
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (running) {
            tick();
            String line = ticks >= resumeAt ? nextCommand(commands) : null;
            if (line != null) command(line);
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            else if (sleep < -1_000_000_000L) next = System.nanoTime();
        }
        System.out.flush();
        System.exit(0);
    }

    /** The next command line; blank lines and # comments are skipped. */
    private static String nextCommand(LinkedBlockingQueue<String> commands) {
        for (String line; (line = commands.poll()) != null; ) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) return line;
        }
        return null;
    }

    /** Loads the mod, makes the server, both worlds and the local player, and fires the JOIN events. */
    public static void start() throws Exception {
        client = new class_310(new File("."));
        JsonObject mod;
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("fabric.mod.json is not on the classpath");
            mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (Object e : entrypoints(mod, "main")) ((ModInitializer) e).onInitialize();
        for (Object e : entrypoints(mod, "client")) ((ClientModInitializer) e).onInitializeClient();

        server = new MinecraftServer();
        serverWorld = new class_3218(server);
        server.setOverworld(serverWorld);
        clientWorld = new class_638();
        serverWorld.mirror = clientWorld;
        String name = "Player";
        int id = nextEntityId++;
        class_1661 inventory = new class_1661();
        serverPlayer = new class_3222(id, uuid(name), name, inventory, true, serverWorld);
        clientPlayer = new class_746(id, uuid(name), name, inventory);
        serverPlayer.setPos(0.5, 64, 0.5);
        clientPlayer.setPos(0.5, 64, 0.5);
        clientWorld.method_18456().add(clientPlayer);
        client.field_1687 = clientWorld;
        client.field_1724 = clientPlayer;
        connect(serverPlayer);
        for (var l : ClientPlayConnectionEvents.JOIN.listeners()) l.onPlayReady(client.method_1562(), SENDER, client);
    }

    private static List<Object> entrypoints(JsonObject mod, String kind) throws ReflectiveOperationException {
        List<Object> out = new ArrayList<>();
        JsonObject all = mod.getAsJsonObject("entrypoints");
        if (all == null || !all.has(kind)) return out;
        for (JsonElement e : all.getAsJsonArray(kind)) {
            String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            out.add(Class.forName(name).getDeclaredConstructor().newInstance());
        }
        return out;
    }

    private static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static void connect(class_3222 player) {
        serverWorld.method_18456().add(player);
        server.method_3760().players().add(player);
        class_3244 handler = new class_3244(player);
        connections.put(player.name, handler);
        for (var l : ServerPlayConnectionEvents.JOIN.listeners()) l.onPlayReady(handler, SENDER, server);
    }

    /** One game tick: server tasks, server world, END_SERVER_TICK; client tasks, client world, END_CLIENT_TICK; a frame. */
    public static void tick() {
        ticks++;
        guard("server", server::runTasks);
        guard("server world", serverWorld::tickBlockEntities);
        for (var l : ServerTickEvents.END_SERVER_TICK.listeners()) guard("server tick", () -> l.onEndTick(server));
        guard("client", client::runTasks);
        guard("client world", clientWorld::tickBlockEntities);
        for (var l : ClientTickEvents.END_CLIENT_TICK.listeners()) guard("client tick", () -> l.onEndTick(client));
        clientPlayer.field_3913.field_54155 = class_10185.NONE;
        client.renderFrame();
    }

    /** Runs one stage of a tick; a failure is printed once, not every tick. */
    private static void guard(String stage, Runnable r) {
        try {
            r.run();
            lastErrors.remove(stage);
        } catch (RuntimeException e) {
            if (!e.toString().equals(lastErrors.put(stage, e.toString()))) {
                System.out.println("[" + stage + "] failed: " + e);
                e.printStackTrace();
            }
        }
    }

    private static final class Usage extends RuntimeException {
        Usage() {
            super(null, null, false, false);
        }
    }

    private static String arg(String[] a, int i) {
        if (i >= a.length) throw new Usage();
        return a[i];
    }

    private static double num(String[] a, int i) {
        try {
            return Double.parseDouble(arg(a, i));
        } catch (NumberFormatException e) {
            throw new Usage();
        }
    }

    private static class_2338 pos(String[] a, int i) {
        return new class_2338((int) Math.floor(num(a, i)), (int) Math.floor(num(a, i + 1)), (int) Math.floor(num(a, i + 2)));
    }

    private static boolean onOff(String[] a) {
        return switch (arg(a, 1)) {
            case "on" -> true;
            case "off" -> false;
            default -> throw new Usage();
        };
    }

    private static String xyz(class_2338 p) {
        return p.method_10263() + " " + p.method_10264() + " " + p.method_10260();
    }

    /** Runs one command line (the table in README.md). */
    public static void command(String line) {
        String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                case "give" -> give(arg(a, 1), a.length > 2 ? (int) num(a, 2) : 1);
                case "slot" -> {
                    int slot = (int) num(a, 1);
                    if (slot < 0 || slot > 8) throw new Usage();
                    serverPlayer.method_31548().selectedSlot = slot;
                }
                case "offhand" -> {
                    class_1661 inv = serverPlayer.method_31548();
                    class_1799 main = inv.getMainHandStack();
                    inv.setStack(inv.selectedSlot, inv.method_5438(class_1661.OFF_HAND));
                    inv.setStack(class_1661.OFF_HAND, main);
                }
                case "drop" -> {
                    class_1661 inv = serverPlayer.method_31548();
                    System.out.println("dropped " + inv.getMainHandStack());
                    inv.setStack(inv.selectedSlot, class_1799.field_8037);
                }
                case "face" -> facing = switch (arg(a, 1)) {
                    case "north" -> class_2350.field_11043;
                    case "south" -> class_2350.field_11035;
                    case "east" -> class_2350.field_11034;
                    case "west" -> class_2350.field_11039;
                    default -> throw new Usage();
                };
                case "tp" -> {
                    serverPlayer.setPos(num(a, 1), num(a, 2), num(a, 3));
                    clientPlayer.setPos(num(a, 1), num(a, 2), num(a, 3));
                }
                case "place" -> place(pos(a, 1));
                case "use" -> {
                    if (a.length == 1) useItem();
                    else useBlock(pos(a, 1));
                }
                case "sneak" -> {
                    serverPlayer.setSneaking(onOff(a));
                    clientPlayer.setSneaking(onOff(a));
                }
                case "break" -> breakBlock(pos(a, 1));
                case "mode" -> {
                    boolean creative = switch (arg(a, 1)) {
                        case "creative" -> true;
                        case "survival" -> false;
                        default -> throw new Usage();
                    };
                    serverPlayer.setCreative(creative);
                    clientPlayer.setCreative(creative);
                }
                case "walk" -> clientPlayer.field_3913.field_54155 = new class_10185(true, false, false, false, false, false, false);
                case "inv" -> inventory();
                case "tab" -> tab();
                case "lang" -> {
                    client.method_1526().setLanguage(arg(a, 1));
                    serverPlayer.setClientOptions(new class_8791(arg(a, 1)));
                }
                case "join" -> join(arg(a, 1), num(a, 2), num(a, 3), num(a, 4));
                case "leave" -> leave(arg(a, 1));
                case "move" -> {
                    class_3244 c = connections.get(arg(a, 1));
                    if (c == null) System.out.println("move: no player " + a[1]);
                    else if (c.method_32311().local) command("tp " + num(a, 2) + " " + num(a, 3) + " " + num(a, 4));
                    else c.method_32311().setPos(num(a, 2), num(a, 3), num(a, 4));
                }
                case "reload" -> reload(pos(a, 1));
                case "net" -> netLog = onOff(a);
                case "wait" -> resumeAt = ticks + Math.round(num(a, 1) * 20);
                case "quit" -> running = false;
                default -> {
                    if (!ClientCommands.run(line)) System.out.println("unknown command: " + a[0]);
                }
            }
        } catch (Usage e) {
            System.out.println(a[0] + ": bad arguments (see the command table)");
        } catch (RuntimeException e) {
            System.out.println(a[0] + ": failed: " + e);
            e.printStackTrace();
        }
    }

    private static void give(String name, int count) {
        class_1792 item = null;
        for (String id : name.contains(":") ? new String[] {name} : new String[] {"modernmusicplayer:" + name, "minecraft:" + name}) {
            if (item == null) item = class_7923.field_41178.get(class_2960.parse(id));
        }
        if (item == null || item == class_1802.field_8162) {
            System.out.println("give: unknown item " + name);
            return;
        }
        class_1661 inv = serverPlayer.method_31548();
        int slot = inv.firstEmptySlot();
        if (slot < 0) System.out.println("give: inventory full");
        else inv.setStack(slot, new class_1799(item, count));
    }

    private static class_1838 usage(class_1268 hand, class_2338 pos) {
        class_1799 stack = hand == class_1268.field_5808 ? serverPlayer.method_6047() : serverPlayer.method_6079();
        return new class_1838(serverWorld, serverPlayer, hand, stack, pos, facing);
    }

    private static void place(class_2338 pos) {
        class_1268 hand = serverPlayer.method_6047().method_7909() instanceof class_1747 ? class_1268.field_5808 : class_1268.field_5810;
        class_1838 context = usage(hand, pos);
        if (!(context.method_8041().method_7909() instanceof class_1747)) {
            System.out.println("place: no block item in hand");
            return;
        }
        class_1269 result = context.method_8041().method_7909().method_7884(context);
        if (result == class_1269.field_5811) System.out.println("place: nothing placed at " + xyz(pos));
        else System.out.println("placed " + xyz(pos) + " " + serverWorld.method_8320(pos));
    }

    /** The block's onUse on the client, then on the server; a PASS on the server goes to the held items. */
    private static void useBlock(class_2338 pos) {
        class_3965 hit = new class_3965(pos, class_2350.field_11036);
        clientWorld.method_8320(pos).onUse(clientWorld, clientPlayer, hit);
        if (serverWorld.method_8320(pos).onUse(serverWorld, serverPlayer, hit) != class_1269.field_5811) return;
        for (class_1268 hand : new class_1268[] {class_1268.field_5808, class_1268.field_5810}) {
            class_1838 context = usage(hand, pos);
            if (context.method_8041().method_7960()) continue;
            if (context.method_8041().method_7909().method_7884(context) != class_1269.field_5811) return;
        }
    }

    /** Item.use with the main hand, then the off hand, each on the client then the server. */
    private static void useItem() {
        for (class_1268 hand : new class_1268[] {class_1268.field_5808, class_1268.field_5810}) {
            class_1799 held = hand == class_1268.field_5808 ? clientPlayer.method_6047() : clientPlayer.method_6079();
            if (held.method_7960()) continue;
            class_1269 c = held.method_7909().method_7836(clientWorld, clientPlayer, hand);
            held = hand == class_1268.field_5808 ? serverPlayer.method_6047() : serverPlayer.method_6079();
            class_1269 s = held.method_7909().method_7836(serverWorld, serverPlayer, hand);
            if (c != class_1269.field_5811 || s != class_1269.field_5811) return;
        }
    }

    private static void breakBlock(class_2338 pos) {
        class_2680 state = serverWorld.method_8320(pos);
        if (state.isAir()) {
            System.out.println("break: no block at " + xyz(pos));
            return;
        }
        state.getBlock().method_9576(serverWorld, pos, state, serverPlayer);
        serverWorld.method_8650(pos, false);
    }

    private static void inventory() {
        class_1661 inv = serverPlayer.method_31548();
        boolean any = false;
        for (int i = 0; i < class_1661.MAIN_SIZE; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_7960()) continue;
            any = true;
            System.out.println("slot " + i + (i == inv.selectedSlot ? " (main hand)" : "") + ": " + s);
        }
        class_1799 off = inv.method_5438(class_1661.OFF_HAND);
        if (!off.method_7960()) System.out.println("off hand: " + off);
        if (!any && off.method_7960()) System.out.println("inventory empty");
    }

    private static void tab() {
        for (class_2960 id : class_7923.field_44687.getIds()) {
            if (id.getNamespace().equals("minecraft")) continue;
            class_1761 group = class_7923.field_44687.get(id);
            System.out.println("tab " + id + " \"" + group.getDisplayName().getString() + "\"");
            for (class_1799 s : group.getEntries()) System.out.println("  " + s.method_7909());
        }
    }

    private static void join(String name, double x, double y, double z) {
        if (connections.containsKey(name)) {
            System.out.println("join: " + name + " is already here");
            return;
        }
        class_3222 player = new class_3222(nextEntityId++, uuid(name), name, new class_1661(), false, serverWorld);
        player.setPos(x, y, z);
        connect(player);
    }

    private static void leave(String name) {
        class_3244 c = connections.get(name);
        if (c == null || c.method_32311().local) {
            System.out.println("leave: no other player " + name);
            return;
        }
        class_3222 player = c.method_32311();
        connections.remove(name);
        serverWorld.method_18456().remove(player);
        server.method_3760().players().remove(player);
        player.setRemoved();
        for (var l : ServerPlayConnectionEvents.DISCONNECT.listeners()) l.onPlayDisconnect(c, server);
    }

    /** Saves the block entity through a write view, puts a fresh one from its type in its place, loads that. */
    private static void reload(class_2338 pos) {
        class_2586 old = serverWorld.method_8321(pos);
        if (old == null) {
            System.out.println("reload: no block entity at " + xyz(pos));
            return;
        }
        class_11372 saved = new class_11372(new JsonObject());
        old.saveTo(saved);
        class_2586 fresh = old.getType().instantiate(pos, serverWorld.method_8320(pos));
        serverWorld.addBlockEntity(fresh);
        fresh.loadFrom(new class_11368(saved.getJson()));
        System.out.println("reload " + xyz(pos) + ": " + saved.getJson());
    }
}
