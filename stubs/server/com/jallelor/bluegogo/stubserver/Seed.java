// Stand-in for the app's back end: loads its starting data (bikes, billing models, config) from seed.json.
package com.jallelor.bluegogo.stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data file seed.json beside this class. It is read from the class path, or else from the
 * source tree (stubs/server/... under the working directory), or from the file named by the system
 * property "stubserver.seed". In its strings, "${base}" stands for the server's base URL and
 * "${host}" for its host; the server puts in the real ones when it answers.
 */
public class Seed {

    static final String SOURCE_PATH = "stubs/server/com/jallelor/bluegogo/stubserver/seed.json";

    /** Metres around the sent position in which bikes count as near. */
    public int nearbyRadius;
    public long tokenLifetimeSeconds;
    /** Seconds a reservation holds a bike. */
    public int reserveTimespan;
    public Map<String, Store.ConfigEntry> config = new LinkedHashMap<>();
    public Map<String, Store.Pricing> pricing = new LinkedHashMap<>();
    public List<Store.Bike> bikes = new ArrayList<>();
    public List<Store.Activity> activities = new ArrayList<>();
    /** Pop-up activities per city code. */
    public Map<String, List<Store.Ad>> ads = new LinkedHashMap<>();
    /** Files served under /static/: path -> text, or "base64:" + the bytes in Base64. */
    public Map<String, String> staticFiles = new LinkedHashMap<>();
    /** The deposit and the identity-authentication voucher. */
    public Store.AccountTerms account = new Store.AccountTerms();

    /** The wallet: feedback types and handling time, the offered update and the wallet pages. */
    public Store.WalletTerms wallet = new Store.WalletTerms();

    /** The module wallet: recharge options, pay channels, withdrawal limits, refund causes, redeem codes, score tasks and privilege card types. */
    public Store.ModuleWalletTerms moduleWallet = new Store.ModuleWalletTerms();

    public static Seed load() {
        try {
            String path = System.getProperty("stubserver.seed");
            InputStream in = path != null ? null : Seed.class.getResourceAsStream("seed.json");
            if (in == null) {
                in = new FileInputStream(path != null ? new File(path) : new File(SOURCE_PATH));
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return load(reader);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: cannot read seed.json", e);
        }
    }

    public static Seed load(Reader reader) {
        return new Gson().fromJson(reader, Seed.class);
    }

    byte[] staticFile(String path) {
        String content = staticFiles.get(path);
        if (content == null) {
            return null;
        }
        if (content.startsWith("base64:")) {
            return Base64.getDecoder().decode(content.substring("base64:".length()));
        }
        return content.getBytes(StandardCharsets.UTF_8);
    }
}
