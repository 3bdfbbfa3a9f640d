/*
 * Tests the mod end to end by feeding text lines to a Host and checking the text it returns, the
 * config files under a temporary folder, and the persistent data of the hopper at POS on the
 * server and the client. The Host is built on the first run call and kept for the rest of that
 * test, so a test can write config files before the game starts. The client state is static, so
 * each test first resets it to disabled.
 */
package org.melvotix.hopperdebug;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.melvotix.hopperdebug.client.HopperdebugClientState;
import org.melvotix.hopperdebug.client.model.TintedHopperModel;

import standin.host.Host;

/** Each job of the mod, driven through the stand-in host's console as a player would. */
class HopperdebugTest {
    /**
     * This is the hopper position most tests place with "hopper 0 64 0"; serverData and clientData
     * read the block entity here.
     */
    static final BlockPos POS = new BlockPos(0, 64, 0);

    /**
     * Each test gets a fresh folder for the world and config files, so no config survives from one
     * test to the next.
     */
    @TempDir
    Path dir;
    Host host;

    @BeforeEach
    void clientStartsDisabled() {
        // ENABLED is static and would otherwise carry over from an earlier test in the same run.
        HopperdebugClientState.setEnabled(false);
    }

    /**
     * With no lines, run only starts the Host, which writes the default config files; the result
     * joins each line's output in order.
     */
    String run(String... lines) throws Exception {
        if (host == null) host = new Host(dir);
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(host.exec(line));
        return out.toString();
    }

    void write(String file, String toml) throws Exception {
        Files.createDirectories(dir.resolve(file).getParent());
        Files.writeString(dir.resolve(file), toml);
    }

    static int count(String text, String part) {
        // The -1 limit keeps trailing empty pieces, so "ab ab" split on "ab" gives three pieces
        // and a count of 2, where the default limit would give 1; quoting makes characters such as
        // [ or . literal.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    CompoundTag serverData() {
        return host.server.overworld().getBlockEntity(POS).getPersistentData();
    }

    CompoundTag clientData() {
        return host.minecraft.level.getBlockEntity(POS).getPersistentData();
    }

    @Test
    void modLoadsItsConfigsCommandsAndListeners() throws Exception {
        // The state reaches the client on the tick, and both config files exist with their
        // defaults before anything is enabled.
        String out = run("/hopperdebug status", "tick");
        assertTrue(out.contains("[chat] [HopperDebug] enabled=false"));
        assertTrue(out.contains("to client: EnabledState[enabled=false]"));
        assertTrue(Files.readString(dir.resolve("world/serverconfig/hopperdebug-server.toml")).contains("enabled = false"));
        assertTrue(Files.readString(dir.resolve("config/hopperdebug-client.toml")).contains("tint_color = \"FF3333\""));
    }

    @Test
    void commandsSetPersistAndBroadcastTheState() throws Exception {
        String out = run("/hopperdebug enable", "tick");
        assertTrue(out.contains("[chat] [HopperDebug] enabled=true") && out.contains("to client: EnabledState[enabled=true]"));
        assertTrue(HopperdebugClientState.ENABLED);
        assertTrue(Files.readString(dir.resolve("world/serverconfig/hopperdebug-server.toml")).contains("enabled = true"));
        // toggle turns the state off and status reports it again, so the two chat lines appear one
        // after the other.
        out = run("/hopperdebug toggle", "/hopperdebug status", "tick");
        assertTrue(out.contains("enabled=false\n[chat] [HopperDebug] enabled=false") && !HopperdebugClientState.ENABLED);
    }

    @Test
    void commandsNeedPermissionLevelTwo() {
        // A fresh dispatcher holds only this mod's commands: a level 1 source is refused and
        // throws, while level 2 runs the command, which returns 1.
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        HopperdebugCommands.onRegisterCommands(new RegisterCommandsEvent(dispatcher));
        assertThrows(IllegalArgumentException.class, () -> dispatcher.execute("hopperdebug status", new CommandSourceStack(1)));
        assertEquals(1, dispatcher.execute("hopperdebug status", new CommandSourceStack(2)));
    }

    @Test
    void reloadOfAnEditedServerConfigBroadcasts() throws Exception {
        // Starting the Host first writes the default file, which the test then edits so that
        // reload sees a change.
        run();
        write("world/serverconfig/hopperdebug-server.toml", "enabled = true\n");
        String out = run("reload", "tick");
        assertTrue(out.contains("Config reloaded: enabled=true") && out.contains("to client: EnabledState[enabled=true]"));
        assertTrue(Config.isEnabled());
    }

    @Test
    void loginSendsTheStateAndEnablingResyncs() throws Exception {
        // The file is written before the first run, so the Host starts already enabled and the
        // login brings true to the client.
        write("world/serverconfig/hopperdebug-server.toml", "enabled = true\n");
        String out = run("tick");
        assertTrue(out.contains("to client: EnabledState[enabled=true]") && HopperdebugClientState.ENABLED);
        assertFalse(HopperdebugClientState.REQUEST_FULL_RESYNC);
        // A resync asked for while no rerender is pending still runs.
        HopperdebugClientState.REQUEST_FULL_RESYNC = true;
        run("tick");
        assertFalse(HopperdebugClientState.REQUEST_FULL_RESYNC);
    }

    @Test
    void serverTracksOccupiedSlotsAndSyncsOnChange() throws Exception {
        // The two puts raise the occupied count from 0 to 1 and then from 1 to 2, which gives two
        // syncs; the size is 5.
        String out = run("/hopperdebug enable", "hopper 0 64 0", "put 0 64 0 0 minecraft:stone 3", "put 0 64 0 1 minecraft:dirt 1", "tick");
        assertEquals(2, count(out, "block update at 0, 64, 0"));
        assertTrue(out.contains("HopperTint[pos=" + POS + ", occupied=2, size=5]"));
        assertEquals(2, serverData().getInt(HopperdebugKeys.KEY_OCCUPIED));
        assertEquals(5, serverData().getInt(HopperdebugKeys.KEY_SIZE));
        // Same slot count: no sync.
        assertFalse(run("put 0 64 0 0 minecraft:stone 9", "tick").contains("block update"));
    }

    @Test
    void nothingIsTrackedWhileDisabledAndATickRescans() throws Exception {
        // While disabled, neither a sync nor the keys appear, and the first tick after enabling
        // scans the hopper and syncs occupied 1.
        assertFalse(run("hopper 0 64 0", "put 0 64 0 0 minecraft:stone 3", "tick").contains("block update"));
        assertFalse(serverData().contains(HopperdebugKeys.KEY_OCCUPIED));
        run("/hopperdebug enable");
        assertTrue(run("tick").contains("block update at 0, 64, 0 with {hopperdebug_occupied=1, hopperdebug_size=5}"));
    }

    @Test
    void saveAndLoadKeepTheValues() throws Exception {
        // Slots 0 and 4 hold items, so occupied is 2 even with a gap between them; the checks run
        // after the restart.
        run("/hopperdebug enable", "hopper 0 64 0", "put 0 64 0 0 minecraft:stone 3", "put 0 64 0 4 minecraft:dirt 1", "restart");
        assertEquals(2, serverData().getInt(HopperdebugKeys.KEY_OCCUPIED));
        assertEquals(5, serverData().getInt(HopperdebugKeys.KEY_SIZE));
        assertFalse(run("tick").contains("block update"), "load reseeds the baseline");
    }

    @Test
    void updateTagCarriesClampedValuesWhileEnabled() throws Exception {
        run("hopper 0 64 0");
        BlockEntity hopper = host.server.overworld().getBlockEntity(POS);
        assertNull(hopper.getUpdatePacket());
        run("/hopperdebug enable");
        assertNotNull(hopper.getUpdatePacket());
        serverData().putInt(HopperdebugKeys.KEY_OCCUPIED, 7);
        serverData().putInt(HopperdebugKeys.KEY_SIZE, 0);
        // The tag clamps what the data holds: size 0 is reported as 5, occupied 7 as 5, and
        // occupied -2 as 0.
        assertEquals("{hopperdebug_occupied=5, hopperdebug_size=5}", hopper.getUpdateTag(null).toString());
        serverData().putInt(HopperdebugKeys.KEY_OCCUPIED, -2);
        assertEquals("{hopperdebug_occupied=0, hopperdebug_size=5}", hopper.getUpdateTag(null).toString());
    }

    @Test
    void clientAsksOncePerHopperPerLevel() throws Exception {
        // Two colour queries for the same hopper send one request, and after the client rejoins,
        // the same hopper is asked for once more.
        String out = run("/hopperdebug enable", "tick", "hopper 0 64 0", "color 0 64 0", "color 0 64 0", "tick");
        assertEquals(1, count(out, "to server: TintRequest"));
        assertEquals(5, clientData().getInt(HopperdebugKeys.KEY_SIZE));
        assertTrue(out.contains("re-render 0, 64, 0"));
        assertEquals(1, count(run("rejoin", "tick"), "to server: TintRequest"));
    }

    @Test
    void hopperColourFollowsFill() throws Exception {
        run();
        assertTrue(host.models.get(Host.HOPPER_MODEL) instanceof TintedHopperModel);
        assertFalse(host.models.get(new ModelResourceLocation(ResourceLocation.withDefaultNamespace("stone"), "")) instanceof TintedHopperModel);
        run("/hopperdebug enable", "hopper 0 64 0", "put 0 64 0 0 minecraft:stone 3", "put 0 64 0 1 minecraft:dirt 1", "tick");
        // Two of five slots filled gives a colour between white and the default tint FF3333; all
        // five filled gives the tint itself.
        assertEquals("color ffff9494\n", run("color 0 64 0"));
        run("put 0 64 0 2 minecraft:stone 1", "put 0 64 0 3 minecraft:stone 1", "put 0 64 0 4 minecraft:stone 1", "tick");
        assertEquals("color ffff3333\n", run("color 0 64 0"));
    }

    @Test
    void colourIsWhiteWhenEmptyDisabledOrWithoutData() throws Exception {
        assertEquals("color ffffffff\n", run("hopper 0 64 0", "put 0 64 0 0 minecraft:stone 3", "color 0 64 0"));
        // A count of 0 empties slot 0, so occupied drops to 0 and the colour is white again.
        run("/hopperdebug enable", "tick", "put 0 64 0 0 minecraft:stone 0", "tick");
        assertEquals("color ffffffff\n", run("color 0 64 0"));
        run("put 0 64 0 0 minecraft:stone 3", "/hopperdebug disable", "tick");
        assertEquals("color ffffffff\n", run("color 0 64 0"));
    }

    @Test
    void clientConfigColourAppliesOnReload() throws Exception {
        run("/hopperdebug enable", "hopper 0 64 0", "put 0 64 0 0 minecraft:stone 3", "put 0 64 0 1 minecraft:dirt 1", "tick", "tick");
        // The 0x prefix and the underscores are accepted; reload rebuilds all chunks, and the
        // colour at two of five slots turns green-tinted.
        write("config/hopperdebug-client.toml", "tint_color = \"0x00_ff_00\"\n");
        String out = run("reload", "tick", "color 0 64 0");
        assertTrue(out.contains("all chunks rebuilt") && out.endsWith("color ff79ff79\n"));
        // A colour that cannot be parsed makes reload rewrite the file with FF3333 and use that
        // colour.
        write("config/hopperdebug-client.toml", "tint_color = \"#0000fg\"\n");
        run("reload");
        assertTrue(Files.readString(dir.resolve("config/hopperdebug-client.toml")).contains("tint_color = \"FF3333\""));
        assertEquals(0xFF3333, ClientConfig.getTintColorRgb());
    }

    @Test
    void overlayDrawsOccupiedHoppersThroughWalls() throws Exception {
        // Only the hopper at 0, 64, 0 holds items, so one of the two hoppers is drawn; turning the
        // option off draws none.
        run("/hopperdebug enable", "hopper 0 64 0", "hopper 40 64 0", "put 0 64 0 0 minecraft:stone 3", "tick");
        String out = run("frame");
        assertTrue(out.contains("drew minecraft:hopper at 0, 64, 0 as hopperdebug_overlay[translucent_shader, "));
        assertTrue(out.contains("no_depth_test, color_write] alpha=0.45") && out.endsWith("frame: 1 drawn\n"));
        write("config/hopperdebug-client.toml", "through_walls_overlay = false\n");
        assertTrue(run("reload", "frame").endsWith("frame: 0 drawn\n"));
    }

    @Test
    void clientTickRerendersOnceThenResyncsLoadedHoppers() throws Exception {
        // The hoppers are placed while disabled and have no values. Over the next ticks, enabling
        // leads to one full rebuild and one request for each of the two hoppers, and the client
        // ends with occupied 1.
        run("hopper 0 64 0", "hopper 40 64 0", "put 0 64 0 0 minecraft:stone 3", "tick");
        String out = run("/hopperdebug enable", "tick", "tick", "tick");
        assertEquals(1, count(out, "all chunks rebuilt"));
        assertEquals(2, count(out, "to server: TintRequest"));
        assertEquals(1, clientData().getInt(HopperdebugKeys.KEY_OCCUPIED));
    }
}
