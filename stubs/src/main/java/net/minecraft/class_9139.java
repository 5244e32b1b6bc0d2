// Stand-in for PacketCodec: writes a value to and reads it from a buffer.
package net.minecraft;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Extends neither class_9141 nor an encoder interface, unlike Minecraft's PacketCodec, which
 * extends PacketDecoder and PacketEncoder, so a codec here can't be passed where either is
 * expected.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);

    default <S extends B> class_9139<S, V> method_56430() {
        return (class_9139<S, V>) this;
    }

    static <B, V> class_9139<B, V> method_56438(class_9143<B, V> encoder, class_9141<B, V> decoder) {
        return new class_9139<>() {
            public V decode(B buf) { return decoder.decode(buf); }
            public void encode(B buf, V value) { encoder.encode(value, buf); }
        };
    }

    private static <B, C> class_9139<B, C> fields(class_9139[] codecs, Function[] getters, Function<Object[], C> constructor) {
        return new class_9139<>() {
            public C decode(B buf) {
                Object[] values = new Object[codecs.length];
                for (int i = 0; i < codecs.length; i++) values[i] = codecs[i].decode(buf);
                return constructor.apply(values);
            }

            public void encode(B buf, C value) {
                for (int i = 0; i < codecs.length; i++) codecs[i].encode(buf, getters[i].apply(value));
            }
        };
    }

    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> c1, Function<C, T1> f1, Function<T1, C> to) {
        return fields(new class_9139[] {c1}, new Function[] {f1}, a -> to.apply((T1) a[0]));
    }

    static <B, C, T1, T2> class_9139<B, C> method_56435(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, BiFunction<T1, T2, C> to) {
        return fields(new class_9139[] {c1, c2}, new Function[] {f1, f2}, a -> to.apply((T1) a[0], (T2) a[1]));
    }

    static <B, C, T1, T2, T3> class_9139<B, C> method_56436(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            Function3<T1, T2, T3, C> to) {
        return fields(new class_9139[] {c1, c2, c3}, new Function[] {f1, f2, f3}, a -> to.apply((T1) a[0], (T2) a[1], (T3) a[2]));
    }

    static <B, C, T1, T2, T3, T4> class_9139<B, C> method_56905(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            class_9139<? super B, T4> c4, Function<C, T4> f4, Function4<T1, T2, T3, T4, C> to) {
        return fields(new class_9139[] {c1, c2, c3, c4}, new Function[] {f1, f2, f3, f4},
                a -> to.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3]));
    }

    static <B, C, T1, T2, T3, T4, T5> class_9139<B, C> method_56906(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            class_9139<? super B, T4> c4, Function<C, T4> f4, class_9139<? super B, T5> c5, Function<C, T5> f5,
            Function5<T1, T2, T3, T4, T5, C> to) {
        return fields(new class_9139[] {c1, c2, c3, c4, c5}, new Function[] {f1, f2, f3, f4, f5},
                a -> to.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4]));
    }

    static <B, C, T1, T2, T3, T4, T5, T6> class_9139<B, C> method_58025(class_9139<? super B, T1> c1, Function<C, T1> f1,
            class_9139<? super B, T2> c2, Function<C, T2> f2, class_9139<? super B, T3> c3, Function<C, T3> f3,
            class_9139<? super B, T4> c4, Function<C, T4> f4, class_9139<? super B, T5> c5, Function<C, T5> f5,
            class_9139<? super B, T6> c6, Function<C, T6> f6, Function6<T1, T2, T3, T4, T5, T6, C> to) {
        return fields(new class_9139[] {c1, c2, c3, c4, c5, c6}, new Function[] {f1, f2, f3, f4, f5, f6},
                a -> to.apply((T1) a[0], (T2) a[1], (T3) a[2], (T4) a[3], (T5) a[4], (T6) a[5]));
    }
}
