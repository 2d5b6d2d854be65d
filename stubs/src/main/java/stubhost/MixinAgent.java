// Stand-in for FML's Mixin launch: a java agent that applies a Mixin config to classes as they load.
package stubhost;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.extensibility.IMixinConfig;
import org.spongepowered.asm.mixin.extensibility.IMixinErrorHandler;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

// Also Mixin's error handler: every prepare or apply error (e.g. an injection that finds
// no target under "defaultRequire": 1) is an error, whether the config is "required" or not.
public class MixinAgent implements IMixinErrorHandler {
    private static final String[] SKIP = {"org/spongepowered/", "org/objectweb/", "java/", "javax/", "jdk/", "sun/", "com/sun/", "stubhost/"};

    // Usage: -javaagent:stubs.jar=some.mixins.json
    public static void premain(String config, Instrumentation inst) {
        MixinBootstrap.init();
        Mixins.addConfiguration(config);
        Mixins.registerErrorHandlerClass(MixinAgent.class.getName());
        // Leave PREINIT so the config is selected for the DEFAULT environment.
        MixinHost.Agent.phases.accept(Phase.DEFAULT);
        IMixinTransformer transformer = MixinHost.factory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain pd, byte[] bytes) {
                if (name == null || redefined != null) {
                    return null;
                }
                for (String s : SKIP) {
                    if (name.startsWith(s)) {
                        return null;
                    }
                }
                try {
                    String dotted = name.replace('/', '.');
                    return transformer.transformClassBytes(dotted, dotted, bytes);
                } catch (Throwable t) {
                    // The JVM drops a transformer's exceptions; print it and hand back bytes
                    // that make the class fail to load (ClassFormatError) instead.
                    System.err.println("Mixin failed on " + name);
                    t.printStackTrace();
                    return new byte[1];
                }
            }
        });
    }

    @Override
    public ErrorAction onPrepareError(IMixinConfig config, Throwable t, IMixinInfo mixin, ErrorAction action) {
        return ErrorAction.ERROR;
    }

    @Override
    public ErrorAction onApplyError(String target, Throwable t, IMixinInfo mixin, ErrorAction action) {
        return ErrorAction.ERROR;
    }
}
