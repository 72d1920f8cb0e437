// Stand-in host: where the stand-in server prints what players and the console would see.
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Host {
    /** Every line printed since the server started; tests read it. */
    public static final List<String> output = Collections.synchronizedList(new ArrayList<>());

    private Host() {
    }

    public static void print(String line) {
        output.add(line);
        System.out.println(line);
    }
}
