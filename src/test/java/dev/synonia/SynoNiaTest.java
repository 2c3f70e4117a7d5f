/*
 * Drives the whole plugin end to end. Each test writes a config, starts a Host from the built
 * classes with a chosen set of other plugins, and types console lines such as join, perm, tp,
 * money, wait and "as <player> /command". It then checks the printed output in order, or the files
 * and API results. start, run and expect are shared by every test, and start stops any running
 * host first, so a test can restart mid-way with new config or plugins while keeping the data
 * folder. The class also registers itself as a listener to cancel home events.
 */
package dev.synonia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.synonia.api.SynoNiaAPI;
import dev.synonia.api.event.HomeDeleteEvent;
import dev.synonia.api.event.HomeSetEvent;
import dev.synonia.model.Home;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** Starts SynoNia from its plugin.yml in the stand-in server, with a fresh data folder, and types console lines. */
public class SynoNiaTest implements Listener {
    /**
     * Must match the id the host gives player alice, since the homes file path and API lookups
     * below use it.
     */
    private static final UUID ALICE = UUID.nameUUIDFromBytes("OfflinePlayer:alice".getBytes(StandardCharsets.UTF_8));

    @TempDir
    Path folder;
    private Host host;

    /** No warmups or cooldowns unless config (YAML; a repeated key wins) says otherwise. */
    private String start(String config, String... hosted) throws Exception {
        stop();
        Files.createDirectories(data());
        // The zero defaults come first, so a config such as "warmup: {seconds: 1}" appended after
        // them sets a 1 s warmup.
        Files.writeString(data().resolve("config.yml"), "warmup: {seconds: 0}\ncooldown: {home: 0, warp: 0, spawn: 0}\n" + config);
        // With no names given, the host also carries Vault, PlaceholderAPI and DyClaim; passing
        // names replaces that list.
        host = new Host(folder.toFile(), hosted.length > 0 ? hosted : new String[] {"Vault", "PlaceholderAPI", "DyClaim"});
        host.load(new File("target/classes"));
        return String.join("\n", host.enable());
    }

    @AfterEach
    void stop() {
        if (host != null) host.run("stop");
    }

    private Path data() {
        return folder.resolve("plugins/SynoNia");
    }

    /** Console lines split at "; ". */
    private String run(String lines) {
        StringBuilder out = new StringBuilder();
        // Every line a console command prints is collected, newline-separated, into one string for
        // expect.
        for (String line : lines.split("; ")) host.run(line).forEach(printed -> out.append(printed).append('\n'));
        return out.toString();
    }

    /** Each text must appear in the output, in this order. */
    private static void expect(String out, String... texts) {
        int at = 0;
        for (String text : texts) {
            // indexOf gives -1 on a miss, making at smaller than text.length(). On a hit the next
            // search starts after the match, which enforces order: expecting a then b in "ba"
            // finds a at 1, then b from 2 gives -1 + 1 = 0, which fails.
            at = out.indexOf(text, at) + text.length();
            assertTrue(at >= text.length(), "no '" + text + "' in:\n" + out);
        }
    }

    @Test
    void firstStartWritesFilesKeepsEditsAndABadConfigDisables() throws Exception {
        expect(start(""), "SynoNia 1.0.0 enabled.");
        Path english = data().resolve("messages_en.yml");
        assertTrue(Files.exists(data().resolve("messages_tr.yml")));
        // Edits one message and deletes the moved key, so the next start must keep the edit and
        // restore only the missing key.
        Files.writeString(english, Files.readString(english).replace("Home {name} set", "Casa").replaceFirst("  moved: .*\n", ""));
        start("");
        expect(Files.readString(english), "Casa", "Home {name} moved here.");
        // A warmup of -1 fails validation and leaves the plugin disabled, so its commands are
        // unknown.
        expect(start("warmup: {seconds: -1}"), "warmup.seconds: expected a whole number between 0 and 3600", "SynoNia disabled.");
        expect(run("join alice; as alice /sethome"), "Unknown command.");
    }

    @Test
    void validatorRefusesEachKindOfBadValue() throws Exception {
        // The shipped config.yml must pass before each bad value is tried on its own.
        ConfigValidator.validate(YamlConfiguration.loadConfiguration(new File("target/classes/config.yml")));
        for (String bad : List.of("language: {default: xx}", "homes: {default-limit: 2.5}", "economy: {prices: {home: -1}}",
                "homes: {disabled-worlds: nether}", "dyclaim: {use-right: fly}", "spawn: {first-join: 'true'}")) {
            YamlConfiguration config = new YamlConfiguration();
            config.loadFromString(bad);
            assertThrows(IllegalArgumentException.class, () -> ConfigValidator.validate(config), bad);
        }
    }

    @Test
    void homesAreSetListedUsedAndDeleted() throws Exception {
        start("homes: {disabled-worlds: [nether]}");
        // With the default limit of 3, /sethome base moves Base because names ignore case.
        // synonia.homes.vip raises the limit to 5, so d becomes the fourth home.
        expect(run("join alice; as alice /sethome; as alice /sethome Base; as alice /sethome base; as alice /sethome a.b; "
                + "as alice /sethome c; as alice /sethome d; perm alice synonia.homes.vip; as alice /sethome d; "
                + "tp alice 0 64 0 nether; as alice /sethome n"),
            "home set (1/3)", "Base set (2/3)", "Base moved", "a.b is not allowed", "c set (3/3)", "limit of 3",
            "d set (4/5)", "can't be set in this world");
        // A bare /home goes to the home named home, and bob:x needs a permission alice lacks.
        expect(run("as alice /home Base; as alice /home; as alice /delhome home; as alice /home; as alice /home zz; "
                + "as alice /home bob:x"),
            "Teleported to Base.", "Teleported to home.", "home deleted", "Your homes (3/5):",
            "» Base [/home Base], c [/home c], d [/home d]", "No home named zz.", "don't have permission");
        // With synonia.admin.others, bob lists, uses and deletes alice's homes through the
        // owner:name form.
        expect(run("join bob; perm bob synonia.admin.others; as bob /homes alice; as bob /home alice:c; as bob /delhome alice:c; "
                + "as bob /homes"), "Homes of alice (3):", "[/home alice:Base]", "to alice:c.", "alice:c deleted", "no homes");
    }

    @Test
    void teleportsWaitCostAndRefuseUnsafeSpots() throws Exception {
        start("warmup: {seconds: 1}\ncooldown: {home: 2}\neconomy: {enabled: true, prices: {home: 5}}");
        // Moving from x 5 to 6 during the warmup cancels it. After the paid trip, the 2 s cooldown
        // blocks the next request. The next warmup then finishes, but the balance of 0 refuses the
        // trip.
        expect(run("join alice; money alice 5; as alice /sethome base; tp alice 5 64 5; as alice /home; tp alice 6 64 5; "
                + "as alice /home; wait 1.2; as alice /home; wait 2; as alice /home; wait 1.2; money alice"),
            "to base in 1 s.", "Teleport cancelled.", "to base in 1 s.", "Teleported to base.", "Charged $5.00.",
            "Wait 2 s", "in 1 s", "You need $5.00", "balance $0.00");
        // high sits at y 80 with no landing within the max fall, and lava sits right above a lava
        // block; only force gets past the check.
        expect(run("perm alice synonia.bypass.warmup; perm alice synonia.bypass.economy; tp alice 0 80 0; "
                + "as alice /sethome high; block 3 63 3 LAVA; tp alice 3 64 3; as alice /sethome lava; as alice /home high; "
                + "as alice /home lava; as alice /home high force"),
            "high doesn't look safe. To go anyway: /home high force", "lava doesn't look safe", "Teleported to high.");
    }

    @Test
    void claimsDenyDisableOrAreSkipped() throws Exception {
        start("");
        // Bob's claim covers x and z from 0 to 20, so alice's earlier home at 10, 10 lies inside;
        // she can't use it or set another there, while bob as owner can.
        expect(run("join alice; tp alice 10 64 10; as alice /sethome inside; join bob; claim bob 0 0 20 20; "
                + "as alice /sethome other; as alice /home inside; as bob /sethome mine"),
            "inside set", "claim doesn't let you set", "claim at inside doesn't let you", "mine set");
        // With DyClaim disabled, the check can't run and setting a home is refused.
        host.disablePlugin(host.getPlugin("DyClaim"));
        expect(run("as alice /sethome other"), "Claims can't be checked");
        // Restarted without DyClaim, claims are skipped and the home saved earlier is usable
        // inside the claim.
        start("", "Vault", "PlaceholderAPI");
        expect(run("join bob; claim bob 0 0 20 20; join alice; tp alice 10 64 10; as alice /home inside"), "Teleported to inside.");
    }

    @Test
    void warpsFollowTheirPermissions() throws Exception {
        start("warps: {per-warp-permission: true}");
        // synonia.warp.shop is what lets alice see and use warp Shop; before it, the list is
        // empty.
        expect(run("join alice; perm alice synonia.setwarp; perm alice synonia.delwarp; as alice /setwarp Shop; "
                + "as alice /setwarp shop; as alice /warps; perm alice synonia.warp.shop; as alice /warps; tp alice 9 64 9; "
                + "as alice /warp SHOP; as alice /delwarp shop; as alice /warp shop"),
            "Warp Shop set.", "Warp Shop moved", "There are no warps.", "Warps (1):", "» Shop [/warp Shop]",
            "Teleported to Shop.", "Shop deleted", "No warp named shop.");
    }

    @Test
    void spawnIsSetUsedAndGivenOnFirstJoinAndRespawn() throws Exception {
        start("");
        expect(run("join alice; as alice /spawn; perm alice synonia.setspawn; tp alice 30 64 30; as alice /setspawn; "
                + "tp alice 0 64 0; as alice /spawn"), "No spawn has been set.", "spawn is set here", "Teleported to the spawn.");
        // Bob's first join and alice's respawn both land at x 30, the spawn set above.
        run("join bob; tp alice 0 64 0; respawn alice");
        assertEquals(30, host.getPlayerExact("bob").getLocation().getBlockX());
        assertEquals(30, host.getPlayerExact("alice").getLocation().getBlockX());
    }

    @Test
    void helpAndLanguageFollowTheSender() throws Exception {
        start("");
        String help = run("join alice; as alice /synonia help");
        expect(help, "/spawn - go to the spawn");
        // A player's help leaves out the reload line that the console gets.
        assertFalse(help.contains("/synonia reload"));
        // Bob gets Turkish with client locale tr_tr and English once the console sets the default
        // to en, which is also written to config.yml.
        expect(run("/synonia help; as alice /synonia language xx; as alice /synonia language tr; as alice /homes; "
                + "join bob; locale bob tr_tr; as bob /homes; /synonia language en; as bob /homes"),
            "/synonia reload", "Unknown language.", "Diliniz artık Türkçe.", "Hiç evin yok.", "Hiç evin yok.",
            "default language is now English.", "You have no homes.");
        expect(Files.readString(data().resolve("config.yml")), "default: en");
    }

    @Test
    void reloadKeepsOldSettingsOnABadFileAndCancelsWarmups() throws Exception {
        start("warmup: {seconds: 1}");
        Path config = data().resolve("config.yml");
        String good = Files.readString(config);
        // Appends an invalid warmup: reload must report it, keep the old settings and let the
        // pending teleport finish.
        Files.writeString(config, good + "warmup: {seconds: -1}\n");
        expect(run("join alice; as alice /sethome; tp alice 5 64 5; as alice /home; /synonia reload; wait 1.2"),
            "warmup.seconds: expected a whole number", "The files have an error", "Teleported to home.");
        Files.writeString(config, good);
        // With a valid file, reload calls off the waiting warmup, so nothing teleports.
        String out = run("tp alice 5 64 5; as alice /home; /synonia reload; wait 1.2");
        expect(out, "to home in 1 s.", "SynoNia reloaded.");
        assertFalse(out.contains("Teleported"));
    }

    @Test
    void essentialsImportAddsOnceAndKeepsExistingHomes() throws Exception {
        Path essentials = Files.createDirectories(folder.resolve("plugins/Essentials/warps")).getParent();
        String at = "{world-name: world, x: 7, y: 64, z: 7}";
        Files.createDirectories(essentials.resolve("userdata"));
        // alice's file has base, mine and the name bad!, another player has spot, and broken.yml
        // can't be parsed.
        Files.writeString(essentials.resolve("userdata/" + ALICE + ".yml"), "homes: {base: " + at + ", mine: " + at + ", bad!: " + at + "}");
        Files.writeString(essentials.resolve("userdata/" + UUID.randomUUID() + ".yml"), "homes: {spot: " + at + "}");
        Files.writeString(essentials.resolve("userdata/broken.yml"), "homes: [");
        Files.writeString(essentials.resolve("warps/shop.yml"), "name: Shop\nworld: world\nx: 3\ny: 64\nz: 3");
        Files.writeString(essentials.resolve("warps/hub.yml"), "world: world\nx: 4\ny: 64\nz: 4");
        Files.writeString(essentials.resolve("spawn.yml"), "spawns: {default: " + at + "}");
        start("");
        run("join alice; as alice /sethome base; /synonia import essentials");
        Thread.sleep(500);
        // The first report comes after alice sets mine: base and mine are kept (2), spot is the
        // one new home, bad! and broken.yml are skipped, and the second import finds all five
        // entries already present.
        expect(run("as alice /sethome mine; wait 0.5; /synonia import essentials; wait 0.5; "
                + "as alice /home mine; as alice /warp shop; as alice /spawn"), "mine set (2/3)",
            "Import done: 1 homes, 2 warps, spawn: yes. Already there and kept: 2. Skipped: 2.",
            "Import done: 0 homes, 0 warps, spawn: no. Already there and kept: 5. Skipped: 2.",
            "Teleported to mine.", "Teleported to Shop.", "Teleported to the spawn.");
        // base keeps alice's own x of 0.5, not the imported 7.
        assertEquals(0.5, SynoNiaAPI.getHome(ALICE, "base").orElseThrow().location().x());
    }

    @Test
    void anUnreadableHomesFileIsNeitherWrittenNorLostUntilMended() throws Exception {
        start("");
        run("join alice; as alice /sethome base");
        Path file = data().resolve("homes/" + ALICE + ".yml");
        String good = Files.readString(file);
        // Breaks the YAML: the plugin must warn, refuse new homes and leave the file as written
        // until it is mended.
        Files.writeString(file, "base: [");
        expect(run("/synonia reload; as alice /sethome other"), "Could not read", "homes file can't be read");
        assertEquals("base: [", Files.readString(file));
        Files.writeString(file, good);
        expect(run("/synonia reload; as alice /sethome other"), "other set (2/3)");
    }

    @Test
    void apiReadsTheStoresAndEventsCanCancel() throws Exception {
        start("");
        run("join alice; as alice /sethome base; perm alice synonia.setwarp; as alice /setwarp Hub; perm alice synonia.setspawn; "
            + "as alice /setspawn");
        assertTrue(SynoNiaAPI.isAvailable());
        assertEquals("Hub", SynoNiaAPI.getWarp("hub").orElseThrow().name());
        assertEquals(3, SynoNiaAPI.getHomeLimit(host.getPlayerExact("alice")));
        assertEquals(64, SynoNiaAPI.getSpawn().orElseThrow().getBlockY());
        // From here this class's handlers cancel each home set and delete, so only base remains.
        host.registerEvents(this, host.getPlugin("SynoNia"));
        run("as alice /sethome other; as alice /delhome base");
        assertEquals(List.of("base"), SynoNiaAPI.getHomes(ALICE).stream().map(Home::name).toList());
        stop();
        assertFalse(SynoNiaAPI.isAvailable());
    }

    /** As another plugin would. */
    @EventHandler
    public void cancelSet(HomeSetEvent event) {
        event.setCancelled(true);
    }

    @EventHandler
    public void cancelDelete(HomeDeleteEvent event) {
        event.setCancelled(true);
    }

    @Test
    void placeholdersAnswerUntilSwitchedOff() throws Exception {
        start("");
        String papi = "papi alice %dyhomes_count% of %dyhomes_limit%: %dyhomes_homes%";
        expect(run("join alice; as alice /sethome a; as alice /sethome b; " + papi + "; /synonia reload; " + papi),
            "2 of 3: a, b", "2 of 3: a, b");
        Path config = data().resolve("config.yml");
        Files.writeString(config, Files.readString(config) + "integrations: {placeholderapi: {enabled: false}}\n");
        // With the integration switched off, the placeholders come back unreplaced.
        expect(run("/synonia reload; " + papi), "%dyhomes_count% of");
    }

    @Test
    void updateCheckTellsOnlyOfANewerVersion() throws Exception {
        String standIn = System.getProperty("synonia.modrinth.api");
        try {
            // Each row gives the offered version and extra config: only 1.0.1 with checks on is
            // announced, 0.9 is older than 1.0.0, and update.check false skips the check.
            for (String[] check : new String[][] {{"1.0.1", ""}, {"0.9", ""}, {"1.0.1", "update: {check: false}"}}) {
                Path answer = Files.createDirectories(folder.resolve("api/project/synonia")).resolve("version");
                Files.writeString(answer, "[{\"version_number\":\"" + check[0] + "\"}]");
                // A file: URL makes the checker read api/project/synonia/version under the
                // temporary folder.
                System.setProperty("synonia.modrinth.api", "file:" + folder.resolve("api"));
                String out = start(check[1]) + run("join admin; perm admin synonia.admin; wait 0.5");
                assertEquals(check[0].equals("1.0.1") && check[1].isEmpty(), out.contains("[admin] SynoNia 1.0.1 is available"));
            }
        } finally {
            System.setProperty("synonia.modrinth.api", standIn);
        }
    }

    @Test
    void tabCompletesHomesWarpsAndSubcommands() throws Exception {
        start("");
        // A trailing space asks for the next word, so after /home base only force is offered.
        expect(run("join alice; as alice /sethome base; as alice /sethome bed; as alice /sethome cave; perm alice synonia.setwarp; "
                + "as alice /setwarp Hub; tab alice /home b; tab alice /home base ; tab alice /warp ; tab alice /synonia "),
            "[alice] [base, bed]", "[alice] [force]", "[alice] [Hub]", "[alice] [help, language]");
    }
}
