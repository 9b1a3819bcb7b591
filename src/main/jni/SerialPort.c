/*
 * Native side of android.serialport.api.SerialPort: opens a tty in raw mode with the given line
 * settings and hands its descriptor to Java; closes it again.
 */
#include <jni.h>
#include <fcntl.h>
#include <termios.h>
#include <unistd.h>

static speed_t getBaudrate(jint baudrate)
{
    switch (baudrate) {
    case 1200: return B1200;
    case 2400: return B2400;
    case 4800: return B4800;
    case 9600: return B9600;
    case 19200: return B19200;
    case 38400: return B38400;
    case 57600: return B57600;
    case 115200: return B115200;
    case 230400: return B230400;
    case 460800: return B460800;
    case 921600: return B921600;
    default: return 0;
    }
}

/* The int field of java.io.FileDescriptor: "descriptor" on Android, "fd" on the JVM. */
static jfieldID descriptorField(JNIEnv *env, jclass cFileDescriptor)
{
    jfieldID id = (*env)->GetFieldID(env, cFileDescriptor, "descriptor", "I");
    if (id == NULL) {
        (*env)->ExceptionClear(env);
        id = (*env)->GetFieldID(env, cFileDescriptor, "fd", "I");
    }
    return id;
}

JNIEXPORT jobject JNICALL Java_android_serialport_api_SerialPort_open(JNIEnv *env, jclass thiz,
        jstring path, jint baudrate, jint flags, jint dataBits, jint stopBits, jint parity,
        jint flowControl)
{
    speed_t speed = getBaudrate(baudrate);
    if (speed == 0) {
        return NULL;
    }
    const char *pathUtf = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(pathUtf, O_RDWR | O_NOCTTY | flags);
    (*env)->ReleaseStringUTFChars(env, path, pathUtf);
    if (fd < 0) {
        return NULL;
    }

    struct termios cfg;
    if (tcgetattr(fd, &cfg)) {
        close(fd);
        return NULL;
    }
    cfmakeraw(&cfg);
    cfsetispeed(&cfg, speed);
    cfsetospeed(&cfg, speed);
    cfg.c_cflag |= CLOCAL | CREAD;

    cfg.c_cflag &= ~CSIZE;
    switch (dataBits) {
    case 5: cfg.c_cflag |= CS5; break;
    case 6: cfg.c_cflag |= CS6; break;
    case 7: cfg.c_cflag |= CS7; break;
    default: cfg.c_cflag |= CS8; break;
    }

    if (stopBits == 2) {
        cfg.c_cflag |= CSTOPB;
    } else {
        cfg.c_cflag &= ~CSTOPB;
    }

    switch (parity) {
    case 'o': case 'O': cfg.c_cflag |= PARENB | PARODD; cfg.c_iflag |= INPCK; break;
    case 'e': case 'E': cfg.c_cflag |= PARENB; cfg.c_cflag &= ~PARODD; cfg.c_iflag |= INPCK; break;
    default: cfg.c_cflag &= ~PARENB; break;
    }

    cfg.c_cflag &= ~CRTSCTS;
    cfg.c_iflag &= ~(IXON | IXOFF | IXANY);
    if (flowControl == 1) {
        cfg.c_cflag |= CRTSCTS;
    } else if (flowControl == 2) {
        cfg.c_iflag |= IXON | IXOFF;
    }

    if (tcsetattr(fd, TCSANOW, &cfg)) {
        close(fd);
        return NULL;
    }

    jclass cFileDescriptor = (*env)->FindClass(env, "java/io/FileDescriptor");
    jmethodID iFileDescriptor = (*env)->GetMethodID(env, cFileDescriptor, "<init>", "()V");
    jobject mFileDescriptor = (*env)->NewObject(env, cFileDescriptor, iFileDescriptor);
    (*env)->SetIntField(env, mFileDescriptor, descriptorField(env, cFileDescriptor), (jint) fd);
    return mFileDescriptor;
}

JNIEXPORT void JNICALL Java_android_serialport_api_SerialPort_close(JNIEnv *env, jobject thiz)
{
    jclass serialPortClass = (*env)->GetObjectClass(env, thiz);
    jclass cFileDescriptor = (*env)->FindClass(env, "java/io/FileDescriptor");
    jfieldID mFdID = (*env)->GetFieldID(env, serialPortClass, "mFd", "Ljava/io/FileDescriptor;");
    jobject mFd = (*env)->GetObjectField(env, thiz, mFdID);
    close((*env)->GetIntField(env, mFd, descriptorField(env, cFileDescriptor)));
}
