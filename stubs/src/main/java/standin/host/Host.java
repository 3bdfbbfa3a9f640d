// The stand-in host: does what Minecraft and NeoForge do to load and play this mod, and no more,
// with the client and the server in one JVM like single-player. Started with the mixin agent; its
// argument is the game directory. Reads console lines from standard input (see README).
package standin.host;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.HopperBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Host {
    public static final ModelResourceLocation HOPPER_MODEL =
            new ModelResourceLocation(ResourceLocation.withDefaultNamespace("hopper"), "enabled=true,facing=down");

    private final Path gameDir;
    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    private final ModContainer container = new ModContainer();
    private final RegisterColorHandlersEvent.Block blockColors = new RegisterColorHandlersEvent.Block();
    public final Map<ModelResourceLocation, BakedModel> models = new LinkedHashMap<>();
    public final Minecraft minecraft = new Minecraft();
    private final Camera camera = new Camera(new Vec3(0.5, 80, 0.5));
    private CommandDispatcher<CommandSourceStack> dispatcher;
    public MinecraftServer server;

    /** Loads the mod, starts the server and joins it. */
    public Host(Path gameDir) throws Exception {
        this.gameDir = gameDir;
        // NeoForge keeps one final game bus for the whole process; replacing it here drops every
        // listener that an earlier Host registered.
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        PacketDistributor.dropQueued();
        loadMod();
        loadConfigs(ModConfig.Type.CLIENT, false);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(blockColors);
        // Every vanilla model here is one untinted upward quad with zero vertex data, where
        // Minecraft bakes the hopper and stone models from their resource JSON.
        BakedModel vanilla = (state, side, rand) -> side != null ? List.of()
                : List.of(new BakedQuad(new int[32], -1, Direction.UP, new TextureAtlasSprite(), true));
        models.put(HOPPER_MODEL, vanilla);
        models.put(new ModelResourceLocation(ResourceLocation.withDefaultNamespace("hopper"), "inventory"), vanilla);
        models.put(new ModelResourceLocation(ResourceLocation.withDefaultNamespace("stone"), ""), vanilla);
        modBus.post(new ModelEvent.ModifyBakingResult(models));
        startServer(Map.of());
        join();
    }

    /** Finds the mod's classes beside its neoforge.mods.toml, mixin packages left out, constructs the @Mod class and registers the subscribers. */
    private void loadMod() throws Exception {
        URL toml = Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        Path root = Path.of(toml.toURI()).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", "");
                if (MixinAgent.MIXIN_PACKAGES.stream().noneMatch(name::startsWith)) classes.add(Class.forName(name, false, Host.class.getClassLoader()));
            }
        }
        ModLoadingContext.get().setActiveContainer(container);
        for (Class<?> c : classes) {
            // Only a constructor that takes just the mod bus is tried; NeoForge also accepts @Mod
            // constructors with ModContainer or Dist parameters.
            if (c.isAnnotationPresent(Mod.class)) c.getConstructor(IEventBus.class).newInstance(modBus);
        }
        for (Class<?> c : classes) {
            EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            }
        }
    }

    /** Loads (or reloads) each registered config of a type from its file: config/ for the client, the world's serverconfig/ for the server. */
    private void loadConfigs(ModConfig.Type type, boolean reloading) throws Exception {
        Path dir = gameDir.resolve(type == ModConfig.Type.CLIENT ? "config" : "world/serverconfig");
        Files.createDirectories(dir);
        for (ModConfig config : container.getConfigs()) {
            if (config.getType() != type) continue;
            config.getSpec().load(dir.resolve(config.getFileName()));
            modBus.post(reloading ? new ModConfigEvent.Reloading(config) : new ModConfigEvent.Loading(config));
        }
    }

    private void startServer(Map<BlockPos, CompoundTag> savedHoppers) throws Exception {
        server = new MinecraftServer();
        loadConfigs(ModConfig.Type.SERVER, false);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        savedHoppers.forEach((pos, tag) -> {
            HopperBlockEntity hopper = new HopperBlockEntity(pos, Blocks.HOPPER.defaultBlockState());
            hopper.loadWithComponents(tag, server.overworld().registryAccess());
            server.overworld().setBlockEntity(hopper);
        });
    }

    private void join() {
        ServerPlayer player = new ServerPlayer(server.overworld());
        server.getPlayers().add(player);
        minecraft.level = new ClientLevel();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        server.overworld().getChunkSource().chunks().forEach(this::sendToClient);
    }

    private void leave() {
        for (LevelChunk chunk : server.overworld().getChunkSource().chunks()) {
            LevelChunk clientChunk = minecraft.level.getChunkSource().getChunk(chunk.getPos().x, chunk.getPos().z, false);
            if (clientChunk != null) NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(clientChunk));
        }
        server.getPlayers().clear();
        PacketDistributor.dropQueued();
    }

    /** Gives the client a copy of each server block entity of the chunk it lacks; a chunk new to the client is loaded after them. */
    private void sendToClient(LevelChunk chunk) {
        ClientLevel level = minecraft.level;
        boolean newChunk = level.getChunkSource().getChunk(chunk.getPos().x, chunk.getPos().z, false) == null;
        for (BlockEntity be : chunk.getBlockEntities().values()) {
            if (level.getBlockEntity(be.getBlockPos()) == null) level.setBlockEntity(new HopperBlockEntity(be.getBlockPos(), be.getBlockState()));
        }
        if (newChunk) NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level.getChunkSource().getChunk(chunk.getPos().x, chunk.getPos().z, false)));
    }

    private List<HopperBlockEntity> serverHoppers() {
        List<HopperBlockEntity> hoppers = new ArrayList<>();
        for (LevelChunk chunk : server.overworld().getChunkSource().chunks()) {
            chunk.getBlockEntities().values().forEach(be -> hoppers.add((HopperBlockEntity) be));
        }
        return hoppers;
    }

    /** Runs one console line and returns what it printed. */
    public String exec(String line) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            run(line.trim().split("\\s+"), line.trim());
        } catch (Exception e) {
            System.out.println("error: " + e.getMessage());
        } finally {
            System.setOut(console);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    private void run(String[] words, String line) throws Exception {
        if (line.startsWith("/")) {
            dispatcher.execute(line.substring(1), new CommandSourceStack(4));
            return;
        }
        switch (words[0]) {
            case "hopper" -> {
                BlockPos pos = pos(words);
                server.overworld().setBlockEntity(new HopperBlockEntity(pos, Blocks.HOPPER.defaultBlockState()));
                sendToClient(server.overworld().getChunkSource().getChunk(pos.getX() >> 4, pos.getZ() >> 4, false));
            }
            case "put" -> {
                ResourceLocation id = ResourceLocation.parse(words[5]);
                // An unknown item id is registered on the spot; Minecraft's item registry is
                // frozen after loading and refuses new entries.
                Item item = BuiltInRegistries.ITEM.get(id) != null ? BuiltInRegistries.ITEM.get(id) : BuiltInRegistries.ITEM.register(id, new Item());
                int count = Integer.parseInt(words[6]);
                ((HopperBlockEntity) server.overworld().getBlockEntity(pos(words)))
                        .setItem(Integer.parseInt(words[4]), count == 0 ? ItemStack.EMPTY : new ItemStack(item, count));
            }
            case "tick" -> {
                // Each tick here only pushes every server hopper once, delivers queued payloads
                // and posts ClientTickEvent.Post; Minecraft's tick also runs entities, other block
                // entities, chunks and weather.
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    for (HopperBlockEntity hopper : serverHoppers()) {
                        HopperBlockEntity.pushItemsTick(server.overworld(), hopper.getBlockPos(), hopper.getBlockState(), hopper);
                    }
                    PacketDistributor.deliverQueued();
                    NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
                }
            }
            case "color" -> {
                BlockPos pos = pos(words);
                BlockState state = minecraft.level.getBlockState(pos);
                BlockColor color = blockColors.getColor(state.getBlock());
                Set<String> colors = new LinkedHashSet<>();
                for (BakedQuad quad : models.get(HOPPER_MODEL).getQuads(state, null, RandomSource.create(), ModelData.EMPTY, null)) {
                    if (quad.getTintIndex() >= 0 && color != null) {
                        colors.add(String.format("%08x", color.getColor(state, minecraft.level, pos, quad.getTintIndex())));
                    }
                }
                System.out.println("color " + (colors.isEmpty() ? "ffffffff" : String.join(" ", colors)));
            }
            case "frame" -> {
                BlockRenderDispatcher renderer = minecraft.getBlockRenderer();
                renderer.drawn.clear();
                // Only the AFTER_PARTICLES stage is posted and nothing is rendered; the stub
                // renderer's drawn list, which Minecraft's BlockRenderDispatcher does not have, is
                // what gets printed.
                NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES,
                        new PoseStack(), camera, new Frustum()));
                for (BlockRenderDispatcher.Drawn d : renderer.drawn) {
                    Vec3 at = camera.getPosition();
                    System.out.printf("drew %s at %s as %s alpha=%.2f%n", d.state(), new BlockPos((int) Math.round(d.offset().x() + at.x()),
                            (int) Math.round(d.offset().y() + at.y()), (int) Math.round(d.offset().z() + at.z())).toShortString(), d.renderType(), d.alpha());
                }
                System.out.println("frame: " + renderer.drawn.size() + " drawn");
            }
            case "reload" -> {
                // Reloading happens here only on this command; NeoForge posts
                // ModConfigEvent.Reloading when it sees a config file change on disk.
                loadConfigs(ModConfig.Type.CLIENT, true);
                loadConfigs(ModConfig.Type.SERVER, true);
            }
            case "rejoin" -> {
                leave();
                join();
            }
            case "restart" -> {
                Map<BlockPos, CompoundTag> saved = new LinkedHashMap<>();
                // Only hopper block entities survive the restart, carried over as saved tags;
                // Minecraft saves and reloads the whole world.
                for (HopperBlockEntity hopper : serverHoppers()) {
                    saved.put(hopper.getBlockPos(), hopper.saveWithoutMetadata(server.overworld().registryAccess()));
                }
                leave();
                ServerLifecycleHooks.handleServerStopped(server);
                startServer(saved);
                join();
            }
            default -> System.out.println("unknown: " + line);
        }
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (!line.isBlank()) System.out.print(host.exec(line));
        }
    }
}
