// Stand-in for BlockCanary's config base class (method names as the caller overrides them); no block monitor runs.
package com.github.moduth.blockcanary;

import java.util.ArrayList;
import java.util.List;

public class BlockCanaryContext {
    public String a() { return "unknown"; }

    public String b() { return "uid"; }

    public String c() { return "unknown"; }

    public int d() { return -1; }

    public int e() { return 1000; }

    public boolean f() { return true; }

    public List<String> g() { return new ArrayList<>(); }

    public List<String> h() { return new ArrayList<>(); }

    public boolean i() { return true; }
}
