// Stand-in for Fresco's native memory (libimagepipeline's NativeMemoryChunk calls) under Robolectric: the JVM
// host has no such library, so each chunk is a Java byte array placed at a made-up address.
// Registered in robolectric.properties' shadows key.
package stubhost;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

/**
 * Addresses are made up, not native pointers: each block starts at the previous one plus its size
 * and a 4096-byte gap, so floorEntry maps any address inside a block back to that block's array.
 */
@Implements(value = NativeMemoryChunk.class, isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {

    private static final TreeMap<Long, byte[]> BLOCKS = new TreeMap<>();
    private static long next = 1L << 20;

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        long address = next;
        next += size + 4096L;
        BLOCKS.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static synchronized void nativeFree(long address) {
        BLOCKS.remove(address);
    }

    @Implementation
    protected static synchronized void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> block = BLOCKS.floorEntry(address);
        System.arraycopy(block.getValue(), (int) (address - block.getKey()), array, offset, count);
    }

    @Implementation
    protected static synchronized void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> block = BLOCKS.floorEntry(address);
        System.arraycopy(array, offset, block.getValue(), (int) (address - block.getKey()), count);
    }

    @Implementation
    protected static synchronized void nativeMemcpy(long to, long from, int count) {
        Map.Entry<Long, byte[]> source = BLOCKS.floorEntry(from);
        Map.Entry<Long, byte[]> target = BLOCKS.floorEntry(to);
        System.arraycopy(source.getValue(), (int) (from - source.getKey()), target.getValue(), (int) (to - target.getKey()), count);
    }

    @Implementation
    protected static synchronized byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> block = BLOCKS.floorEntry(address);
        return block.getValue()[(int) (address - block.getKey())];
    }
}
