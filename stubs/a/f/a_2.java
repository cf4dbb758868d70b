// Stand-in for the obfuscated AndroidX ArrayMap (a.f.a_2): a plain map.
package a.f;

import java.util.HashMap;

public class a_2<K, V> extends HashMap<K, V> {
}
