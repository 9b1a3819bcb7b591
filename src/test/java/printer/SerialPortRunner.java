/*
 * A test runner that keeps Robolectric's sandbox but leaves classes in android.serialport
 * uninstrumented, so SerialPort's JNI code runs against the pty devices.
 */
package printer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, less the instrumentation of android.serialport, which would turn SerialPort's
 * native methods and its System.loadLibrary into no-ops. Every test uses it, so that all share
 * one sandbox and the native library is loaded once.
 */
public class SerialPortRunner extends RobolectricTestRunner {
    public SerialPortRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the default configuration, so all other instrumentation rules stay as they
        // are.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotInstrumentPackage("android.serialport")
                .build();
    }
}
