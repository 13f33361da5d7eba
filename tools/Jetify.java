import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Build step (run by the pom with "java tools/Jetify.java <folder>"): what Gradle's Jetifier does for a library
 * built against the old support library. It renames the android.support classes that the .class files under the
 * folder refer to into their AndroidX names, in the class files' constant pools. Used for materialdatetimepicker
 * 3.6.4, the version the app's android.app.FragmentManager calls need.
 */
public class Jetify {
    private static final String[][] NAMES = {
            {"android/support/v7/widget/", "androidx/recyclerview/widget/"},
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
            {"android/support/v4/view/", "androidx/core/view/"},
            {"android/support/v4/util/SimpleArrayMap", "androidx/collection/SimpleArrayMap"},
            {"android/support/v4/widget/ExploreByTouchHelper", "androidx/customview/widget/ExploreByTouchHelper"},
    };

    public static void main(String[] args) throws IOException {
        List<Path> classes;
        try (Stream<Path> files = Files.walk(Paths.get(args[0]))) {
            classes = files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path p : classes) {
            Files.write(p, rewrite(Files.readAllBytes(p)));
        }
    }

    /** Copies the class file, renaming inside every CONSTANT_Utf8 entry of its constant pool. */
    static byte[] rewrite(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    out.writeUTF(rename(in.readUTF()));
                    break;
                case 5:
                case 6:
                    copy(in, out, 8);
                    i++;
                    break;
                case 3:
                case 4:
                case 9:
                case 10:
                case 11:
                case 12:
                case 17:
                case 18:
                    copy(in, out, 4);
                    break;
                case 15:
                    copy(in, out, 3);
                    break;
                default:
                    copy(in, out, 2);
            }
        }
        copy(in, out, in.available());
        return buffer.toByteArray();
    }

    private static void copy(DataInputStream in, DataOutputStream out, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        out.write(b);
    }

    private static String rename(String s) {
        for (String[] name : NAMES) {
            s = s.replace(name[0], name[1]).replace(name[0].replace('/', '.'), name[1].replace('/', '.'));
        }
        return s;
    }
}
