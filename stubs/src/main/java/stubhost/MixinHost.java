// Stand-in for FML's Mixin service: the Mixin service, its bootstrap, platform agent and global properties.
package stubhost;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.platform.IMixinPlatformServiceAgent;
import org.spongepowered.asm.launch.platform.MixinPlatformAgentAbstract;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinServiceBootstrap;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

public class MixinHost extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    // The transformer factory Mixin offers at bootstrap.
    static IMixinTransformerFactory factory;

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory f) {
            factory = f;
        }
        super.offer(internal);
    }

    @Override
    public String getName() {
        return "stubhost";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public IClassProvider getClassProvider() {
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of(Agent.class.getName());
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return ClassLoader.getSystemResourceAsStream(name);
    }

    // Mixin's messages: warnings and errors to stderr, the rest dropped.
    @Override
    protected ILogger createLogger(String name) {
        return new LoggerAdapterConsole(name) {
            @Override
            public void log(Level level, String message, Object... params) {
                if (level.compareTo(Level.WARN) <= 0) {
                    super.log(level, message, params);
                }
            }

            @Override
            public void log(Level level, String message, Throwable t) {
                if (level.compareTo(Level.WARN) <= 0) {
                    super.log(level, message, t);
                }
            }
        };
    }

    @Override
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        return findClass(name, true);
    }

    @Override
    public Class<?> findClass(String name, boolean init) throws ClassNotFoundException {
        // Loads through the system class loader only, so classes must be on the JVM class path,
        // whereas FML loads mod classes through its own transforming loader.
        return Class.forName(name, init, ClassLoader.getSystemClassLoader());
    }

    @Override
    public Class<?> findAgentClass(String name, boolean init) throws ClassNotFoundException {
        return findClass(name, init);
    }

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    // Reads the class file from the system class loader's resources.
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int flags) throws ClassNotFoundException, IOException {
        // Ignores runTransformers and always returns the class file as stored, whereas FML's
        // service can return the class after its other transformers have run.
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, flags);
            return node;
        }
    }

    // Names this service to Mixin.
    public static class Bootstrap implements IMixinServiceBootstrap {
        @Override
        public String getName() {
            return "stubhost";
        }

        @Override
        public String getServiceClassName() {
            return MixinHost.class.getName();
        }

        @Override
        public void bootstrap() {
        }
    }

    // Platform agent: says the side is CLIENT and keeps Mixin's phase switch for the agent.
    public static class Agent extends MixinPlatformAgentAbstract implements IMixinPlatformServiceAgent {
        static IConsumer<Phase> phases;

        @Override
        public void init() {
        }

        @Override
        public String getSideName() {
            // Always CLIENT, whatever side is running, whereas FML reports the side it was
            // launched as.
            return "CLIENT";
        }

        @Override
        public Collection<IContainerHandle> getMixinContainers() {
            return List.of();
        }

        @Override
        public void wire(Phase phase, IConsumer<Phase> phaseConsumer) {
            phases = phaseConsumer;
        }
    }

    // Mixin's global properties, kept in a map.
    public static class Props extends HashMap<IPropertyKey, Object> implements IGlobalPropertyService {
        record Key(String name) implements IPropertyKey {
        }

        @Override
        public IPropertyKey resolveKey(String name) {
            return new Key(name);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) {
            return (T) get(key);
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            put(key, value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) getOrDefault(key, defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object v = get(key);
            return v != null ? v.toString() : defaultValue;
        }
    }
}
