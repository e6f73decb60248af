// Rewrites a jar built for kotlin-compiler-embeddable (shaded org.jetbrains.kotlin.com.intellij)
// so that it loads in kotlin-compiler (plain com.intellij), which kotlin-maven-plugin uses.
// Only constant-pool UTF8 entries of .class files are changed. Usage: java Relocate.java in.jar out.jar
import java.io.*;
import java.util.zip.*;

public class Relocate {
    /**
     * Entries pair by index: the slash form appears in internal names and descriptors, and the
     * dotted form in string constants. Example: Lorg/jetbrains/kotlin/com/intellij/psi/PsiElement;
     * becomes Lcom/intellij/psi/PsiElement;, 21 bytes shorter, so a rewritten entry never grows.
     */
    static final byte[][] FROM = { "org/jetbrains/kotlin/com/intellij/".getBytes(), "org.jetbrains.kotlin.com.intellij.".getBytes() };
    static final byte[][] TO   = { "com/intellij/".getBytes(), "com.intellij.".getBytes() };

    // Kotlin >= 1.8: the registrar reports "plugin is no longer supported" at ERROR; --demote makes it a WARNING
    static final String REGISTRAR_COMPANION = "org/jetbrains/kotlin/android/synthetic/AndroidComponentRegistrar$Companion.class";
    static boolean demote;

    public static void main(String[] a) throws IOException {
        // Only an exact third argument --demote turns demotion on.
        demote = a.length > 2 && a[2].equals("--demote");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(a[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(a[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] b = in.readAllBytes();
                // Non-class entries, directories included, are copied byte for byte, and demotion
                // applies only to the registrar companion class.
                if (e.getName().endsWith(".class")) b = rewriteClass(b, demote && e.getName().equals(REGISTRAR_COMPANION));
                // The new entry carries only the name, so the input entry's time and compression
                // method are not kept.
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(b);
                out.closeEntry();
            }
        }
    }

    /**
     * Entries keep their slots, so every pool index used by the rest of the class stays valid even
     * when a string changes length.
     */
    static byte[] rewriteClass(byte[] c, boolean demoteError) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
        ByteArrayOutputStream bo = new ByteArrayOutputStream(c.length);
        DataOutputStream out = new DataOutputStream(bo);
        out.writeInt(in.readInt()); out.writeShort(in.readUnsignedShort()); out.writeShort(in.readUnsignedShort());
        int n = in.readUnsignedShort(); out.writeShort(n);
        // Slots run from 1 to n - 1.
        for (int i = 1; i < n; i++) {
            int tag = in.readUnsignedByte(); out.writeByte(tag);
            switch (tag) {
                case 1: { byte[] s = new byte[in.readUnsignedShort()]; in.readFully(s); s = replace(s);
                          // Only a constant exactly equal to ERROR is swapped, and every such
                          // constant in this class is swapped.
                          if (demoteError && new String(s).equals("ERROR")) s = "WARNING".getBytes();
                          out.writeShort(s.length); out.write(s); break; }
                case 3: case 4: copy(in, out, 4); break;
                // Long and double entries fill two slots, so the index skips the second slot.
                case 5: case 6: copy(in, out, 8); i++; break;
                case 7: case 8: case 16: case 19: case 20: copy(in, out, 2); break;
                case 9: case 10: case 11: case 12: case 17: case 18: copy(in, out, 4); break;
                case 15: copy(in, out, 3); break;
                default: throw new IOException("bad constant pool tag " + tag);
            }
        }
        // Fields, methods and attributes refer to the pool by index and are copied untouched.
        in.transferTo(out);
        return bo.toByteArray();
    }

    static void copy(DataInputStream in, DataOutputStream out, int len) throws IOException {
        byte[] b = new byte[len]; in.readFully(b); out.write(b);
    }

    /**
     * Runs one pass per pair, the second on the first pass's output. Each pass resumes after a
     * match, so matches never overlap and inserted text is not rescanned in that pass.
     */
    static byte[] replace(byte[] s) {
        for (int k = 0; k < FROM.length; k++) {
            ByteArrayOutputStream o = new ByteArrayOutputStream(s.length);
            byte[] f = FROM[k];
            int i = 0;
            outer:
            while (i < s.length) {
                if (i + f.length <= s.length) {
                    boolean m = true;
                    for (int j = 0; j < f.length; j++) if (s[i + j] != f[j]) { m = false; break; }
                    if (m) { o.write(TO[k], 0, TO[k].length); i += f.length; continue outer; }
                }
                o.write(s[i++]);
            }
            s = o.toByteArray();
        }
        return s;
    }
}
