package net.talriria.idface.dto.pb;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class VirtualCameraDetection {

    private VirtualCameraDetection() {
    }

    public static void registerAllExtensions(final ExtensionRegistryLite registry) {
    }

    public static final class CameraCheck extends
            GeneratedMessageLite<CameraCheck, CameraCheck.Builder> implements CameraCheckOrBuilder {

        public static final int PHOTO_FIELD_NUMBER = 1;
        public static final int CONTROL_PHOTO_FIELD_NUMBER = 2;
        public static final int META_INFO_FIELD_NUMBER = 3;
        public static final int LANDMARKS_FIELD_NUMBER = 4;
        public static final int PLATFORM_FIELD_NUMBER = 5;
        public static final int FRONT_CHECK_FIELD_NUMBER = 6;
        public static final int USED_TAKE_PHOTO_METHOD_FIELD_NUMBER = 7;
        public static final int RAW_PHOTO_FIELD_NUMBER = 8;
        public static final int RAW_PHOTO_INFO_FIELD_NUMBER = 9;
        public static final int TIMESTAMP_FIELD_NUMBER = 10;

        private static final CameraCheck DEFAULT_INSTANCE = new CameraCheck();
        private static volatile Parser<CameraCheck> PARSER;
        // bit 0: rawPhoto_ set, bit 1: rawPhotoInfo_ set
        private int bitField0_;
        private ByteString photo_;
        private ByteString controlPhoto_;
        private MetaInfo metaInfo_;
        private String landmarks_;
        private int platform_;
        private FrontCheck frontCheck_;
        private int usedTakePhotoMethod_;
        private ByteString rawPhoto_;
        private RawPhotoInfo rawPhotoInfo_;
        private long timestamp_;

        static {
            GeneratedMessageLite.registerDefaultInstance(CameraCheck.class, DEFAULT_INSTANCE);
        }

        private CameraCheck() {
            final ByteString byteString = ByteString.EMPTY;
            photo_ = byteString;
            controlPhoto_ = byteString;
            landmarks_ = "";
            rawPhoto_ = byteString;
        }

        public static CameraCheck getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static CameraCheck parseFrom(final ByteBuffer byteBuffer)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static CameraCheck parseFrom(
                final ByteBuffer byteBuffer,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static CameraCheck parseFrom(final ByteString byteString)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static CameraCheck parseFrom(
                final ByteString byteString,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static CameraCheck parseFrom(final byte[] bytes)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static CameraCheck parseFrom(
                final byte[] bytes,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static CameraCheck parseFrom(final InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static CameraCheck parseFrom(
                final InputStream inputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static CameraCheck parseFrom(final CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static CameraCheck parseFrom(
                final CodedInputStream codedInputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static CameraCheck parseDelimitedFrom(final InputStream inputStream)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static CameraCheck parseDelimitedFrom(
                final InputStream inputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.
                    parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(final CameraCheck cameraCheck) {
            return DEFAULT_INSTANCE.createBuilder(cameraCheck);
        }

        public static Parser<CameraCheck> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected final Object dynamicMethod(
                final GeneratedMessageLite.MethodToInvoke methodToInvoke,
                final Object arg0,
                final Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE: {
                    return new CameraCheck();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    final Object[] objects = new Object[]{
                            "bitField0_",
                            "photo_",
                            "controlPhoto_",
                            "metaInfo_",
                            "landmarks_",
                            "platform_",
                            "frontCheck_",
                            "usedTakePhotoMethod_",
                            "rawPhoto_",
                            "rawPhotoInfo_",
                            "timestamp_",
                    };
                    final String info =
                            "\u0000\n\u0000\u0001\u0001\n\n\u0000\u0000\u0000\u0001\n\u0002\n\u0003\t\u0004\u0208\u0005\f\u0006\t" +
                                    "\u0007\f\b\u100a\u0000\t\u1009\u0001\n\u0002";
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<CameraCheck> parser = PARSER;
                    if (parser == null) {
                        synchronized (CameraCheck.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<CameraCheck>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }

                default: {
                    throw new UnsupportedOperationException();
                }
            }
        }

        @Override
        public ByteString getPhoto() {
            return photo_;
        }

        @Override
        public ByteString getControlPhoto() {
            return controlPhoto_;
        }

        @Override
        public MetaInfo getMetaInfo() {
            return metaInfo_ == null ? MetaInfo.getDefaultInstance() : metaInfo_;
        }

        @Override
        public String getLandmarks() {
            return landmarks_;
        }

        @Override
        public ByteString getLandmarksBytes() {
            return ByteString.copyFromUtf8(landmarks_);
        }

        @Override
        public int getPlatformValue() {
            return platform_;
        }

        @Override
        public Platform getPlatform() {
            final Platform result = Platform.forNumber(platform_);
            return result == null ? Platform.UNRECOGNIZED : result;
        }

        @Override
        public FrontCheck getFrontCheck() {
            return frontCheck_ == null ? FrontCheck.getDefaultInstance() : frontCheck_;
        }

        @Override
        public int getUsedTakePhotoMethodValue() {
            return usedTakePhotoMethod_;
        }

        @Override
        public TakePhotoMethod getUsedTakePhotoMethod() {
            final TakePhotoMethod result = TakePhotoMethod.forNumber(usedTakePhotoMethod_);
            return result == null ? TakePhotoMethod.UNRECOGNIZED : result;
        }

        @Override
        public ByteString getRawPhoto() {
            return rawPhoto_;
        }

        @Override
        public RawPhotoInfo getRawPhotoInfo() {
            return rawPhotoInfo_ == null ? RawPhotoInfo.getDefaultInstance() : rawPhotoInfo_;
        }

        @Override
        public boolean hasRawPhotoInfo() {
            return ((bitField0_ & 2) != 0);
        }

        @Override
        public long getTimestamp() {
            return timestamp_;
        }

        @Override
        public boolean hasMetaInfo() {
            return metaInfo_ != null;
        }

        @Override
        public boolean hasFrontCheck() {
            return frontCheck_ != null;
        }

        @Override
        public boolean hasRawPhoto() {
            return ((bitField0_ & 1) != 0);
        }

        private void setPhoto(final ByteString value) {
            value.getClass();
            photo_ = value;
        }

        private void clearPhoto() {
            photo_ = getDefaultInstance().getPhoto();
        }

        private void setControlPhoto(final ByteString value) {
            value.getClass();
            controlPhoto_ = value;
        }

        private void clearControlPhoto() {
            controlPhoto_ = getDefaultInstance().getControlPhoto();
        }

        private void setMetaInfo(final MetaInfo value) {
            value.getClass();
            metaInfo_ = value;
        }

        private void mergeMetaInfo(final MetaInfo value) {
            value.getClass();
            if (metaInfo_ != null && metaInfo_ != MetaInfo.getDefaultInstance()) {
                metaInfo_ = MetaInfo.newBuilder(metaInfo_).mergeFrom(value).buildPartial();
            } else {
                metaInfo_ = value;
            }
        }

        private void clearMetaInfo() {
            metaInfo_ = null;
        }

        private void setLandmarks(final String value) {
            value.getClass();
            landmarks_ = value;
        }

        private void setLandmarksBytes(final ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            landmarks_ = value.toStringUtf8();
        }

        private void clearLandmarks() {
            landmarks_ = getDefaultInstance().getLandmarks();
        }

        private void setPlatformValue(final int value) {
            platform_ = value;
        }

        private void setPlatform(final Platform value) {
            platform_ = value.getNumber();
        }

        private void clearPlatform() {
            platform_ = 0;
        }

        private void setFrontCheck(final FrontCheck value) {
            value.getClass();
            frontCheck_ = value;
        }

        private void mergeFrontCheck(final FrontCheck value) {
            value.getClass();
            if (frontCheck_ != null && frontCheck_ != FrontCheck.getDefaultInstance()) {
                frontCheck_ = FrontCheck.newBuilder(frontCheck_).mergeFrom(value).buildPartial();
            } else {
                frontCheck_ = value;
            }
        }

        private void clearFrontCheck() {
            frontCheck_ = null;
        }

        private void setUsedTakePhotoMethodValue(final int value) {
            usedTakePhotoMethod_ = value;
        }

        private void setUsedTakePhotoMethod(final TakePhotoMethod value) {
            usedTakePhotoMethod_ = value.getNumber();
        }

        private void clearUsedTakePhotoMethod() {
            usedTakePhotoMethod_ = 0;
        }

        private void setRawPhoto(final ByteString value) {
            value.getClass();
            bitField0_ |= 1;
            rawPhoto_ = value;
        }

        private void clearRawPhoto() {
            bitField0_ &= ~1;
            rawPhoto_ = getDefaultInstance().getRawPhoto();
        }

        private void setRawPhotoInfo(final RawPhotoInfo value) {
            value.getClass();
            rawPhotoInfo_ = value;
            bitField0_ |= 2;
        }

        private void mergeRawPhotoInfo(final RawPhotoInfo value) {
            value.getClass();
            if (rawPhotoInfo_ != null && rawPhotoInfo_ != RawPhotoInfo.getDefaultInstance()) {
                rawPhotoInfo_ = RawPhotoInfo.newBuilder(rawPhotoInfo_).mergeFrom(value).buildPartial();
            } else {
                rawPhotoInfo_ = value;
            }
            bitField0_ |= 2;
        }

        private void clearRawPhotoInfo() {
            rawPhotoInfo_ = null;
            bitField0_ &= ~2;
        }

        private void setTimestamp(final long value) {
            timestamp_ = value;
        }

        private void clearTimestamp() {
            timestamp_ = 0L;
        }

        public enum TakePhotoMethod implements Internal.EnumLite {
            FROM_CANVAS(0),
            TAKE_PHOTO(1),
            STREAM_TRACK_PROCESSOR(2),
            UNRECOGNIZED(-1);

            public static final int FROM_CANVAS_VALUE = 0;
            public static final int TAKE_PHOTO_VALUE = 1;
            public static final int STREAM_TRACK_PROCESSOR_VALUE = 2;

            private static final Internal.EnumLiteMap<TakePhotoMethod> internalValueMap =
                    new Internal.EnumLiteMap<TakePhotoMethod>() {
                        @Override
                        public TakePhotoMethod findValueByNumber(final int number) {
                            return TakePhotoMethod.forNumber(number);
                        }
                    };

            private final int value;

            TakePhotoMethod(final int value) {
                this.value = value;
            }

            /**
             * @param value The numeric wire value of the corresponding enum entry.
             * @return The enum associated with the given numeric wire value.
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static TakePhotoMethod valueOf(final int value) {
                return forNumber(value);
            }

            public static TakePhotoMethod forNumber(final int value) {
                switch (value) {
                    case 0:
                        return FROM_CANVAS;
                    case 1:
                        return TAKE_PHOTO;
                    case 2:
                        return STREAM_TRACK_PROCESSOR;
                    default:
                        return null;
                }
            }

            public static Internal.EnumLiteMap<TakePhotoMethod> internalGetValueMap() {
                return internalValueMap;
            }

            public static Internal.EnumVerifier internalGetVerifier() {
                return TakePhotoMethodVerifier.INSTANCE;
            }

            @Override
            public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
                }
                return value;
            }

            private static final class TakePhotoMethodVerifier implements Internal.EnumVerifier {
                static final Internal.EnumVerifier INSTANCE = new TakePhotoMethodVerifier();

                private TakePhotoMethodVerifier() {
                }

                @Override
                public boolean isInRange(final int number) {
                    return TakePhotoMethod.forNumber(number) != null;
                }
            }
        }

        public enum Platform implements Internal.EnumLite {
            DESKTOP(0),
            ANDROID(1),
            IOS(3),
            UNRECOGNIZED(-1);

            public static final int DESKTOP_VALUE = 0;
            public static final int ANDROID_VALUE = 1;
            public static final int IOS_VALUE = 3;

            private static final Internal.EnumLiteMap<Platform> internalValueMap =
                    new Internal.EnumLiteMap<Platform>() {
                        @Override
                        public Platform findValueByNumber(final int number) {
                            return Platform.forNumber(number);
                        }
                    };

            private final int value;

            Platform(final int value) {
                this.value = value;
            }

            /**
             * @param value The numeric wire value of the corresponding enum entry.
             * @return The enum associated with the given numeric wire value.
             * @deprecated Use {@link #forNumber(int)} instead.
             */
            @Deprecated
            public static Platform valueOf(final int value) {
                return forNumber(value);
            }

            public static Platform forNumber(final int value) {
                switch (value) {
                    case 0:
                        return DESKTOP;
                    case 1:
                        return ANDROID;
                    case 3:
                        return IOS;
                    default:
                        return null;
                }
            }

            public static Internal.EnumLiteMap<Platform> internalGetValueMap() {
                return internalValueMap;
            }

            public static Internal.EnumVerifier internalGetVerifier() {
                return PlatformVerifier.INSTANCE;
            }

            @Override
            public final int getNumber() {
                if (this == UNRECOGNIZED) {
                    throw new IllegalArgumentException("Can't get the number of an unknown enum value.");
                }
                return value;
            }

            private static final class PlatformVerifier implements Internal.EnumVerifier {
                static final Internal.EnumVerifier INSTANCE = new PlatformVerifier();

                private PlatformVerifier() {
                }

                @Override
                public boolean isInRange(final int number) {
                    return Platform.forNumber(number) != null;
                }
            }
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<CameraCheck, Builder> implements CameraCheckOrBuilder {

            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public ByteString getPhoto() {
                return instance.getPhoto();
            }

            public Builder setPhoto(final ByteString value) {
                copyOnWrite();
                instance.setPhoto(value);
                return this;
            }

            public Builder clearPhoto() {
                copyOnWrite();
                instance.clearPhoto();
                return this;
            }

            @Override
            public ByteString getControlPhoto() {
                return instance.getControlPhoto();
            }

            public Builder setControlPhoto(final ByteString value) {
                copyOnWrite();
                instance.setControlPhoto(value);
                return this;
            }

            public Builder clearControlPhoto() {
                copyOnWrite();
                instance.clearControlPhoto();
                return this;
            }

            @Override
            public MetaInfo getMetaInfo() {
                return instance.getMetaInfo();
            }

            public Builder setMetaInfo(final MetaInfo value) {
                copyOnWrite();
                instance.setMetaInfo(value);
                return this;
            }

            public Builder setMetaInfo(final MetaInfo.Builder builderForValue) {
                copyOnWrite();
                instance.setMetaInfo(builderForValue.build());
                return this;
            }

            public Builder mergeMetaInfo(final MetaInfo value) {
                copyOnWrite();
                instance.mergeMetaInfo(value);
                return this;
            }

            public Builder clearMetaInfo() {
                copyOnWrite();
                instance.clearMetaInfo();
                return this;
            }

            @Override
            public String getLandmarks() {
                return instance.getLandmarks();
            }

            @Override
            public ByteString getLandmarksBytes() {
                return instance.getLandmarksBytes();
            }

            public Builder setLandmarks(final String value) {
                copyOnWrite();
                instance.setLandmarks(value);
                return this;
            }

            public Builder setLandmarksBytes(final ByteString value) {
                copyOnWrite();
                instance.setLandmarksBytes(value);
                return this;
            }

            public Builder clearLandmarks() {
                copyOnWrite();
                instance.clearLandmarks();
                return this;
            }

            @Override
            public int getPlatformValue() {
                return instance.getPlatformValue();
            }

            public Builder setPlatformValue(final int value) {
                copyOnWrite();
                instance.setPlatformValue(value);
                return this;
            }

            @Override
            public Platform getPlatform() {
                return instance.getPlatform();
            }

            public Builder setPlatform(final Platform value) {
                copyOnWrite();
                instance.setPlatform(value);
                return this;
            }

            public Builder clearPlatform() {
                copyOnWrite();
                instance.clearPlatform();
                return this;
            }

            @Override
            public FrontCheck getFrontCheck() {
                return instance.getFrontCheck();
            }

            public Builder setFrontCheck(final FrontCheck value) {
                copyOnWrite();
                instance.setFrontCheck(value);
                return this;
            }

            public Builder setFrontCheck(final FrontCheck.Builder builderForValue) {
                copyOnWrite();
                instance.setFrontCheck(builderForValue.build());
                return this;
            }

            public Builder mergeFrontCheck(final FrontCheck value) {
                copyOnWrite();
                instance.mergeFrontCheck(value);
                return this;
            }

            public Builder clearFrontCheck() {
                copyOnWrite();
                instance.clearFrontCheck();
                return this;
            }

            @Override
            public int getUsedTakePhotoMethodValue() {
                return instance.getUsedTakePhotoMethodValue();
            }

            public Builder setUsedTakePhotoMethodValue(final int value) {
                copyOnWrite();
                instance.setUsedTakePhotoMethodValue(value);
                return this;
            }

            @Override
            public TakePhotoMethod getUsedTakePhotoMethod() {
                return instance.getUsedTakePhotoMethod();
            }

            public Builder setUsedTakePhotoMethod(final TakePhotoMethod value) {
                copyOnWrite();
                instance.setUsedTakePhotoMethod(value);
                return this;
            }

            public Builder clearUsedTakePhotoMethod() {
                copyOnWrite();
                instance.clearUsedTakePhotoMethod();
                return this;
            }

            @Override
            public ByteString getRawPhoto() {
                return instance.getRawPhoto();
            }

            public Builder setRawPhoto(final ByteString value) {
                copyOnWrite();
                instance.setRawPhoto(value);
                return this;
            }

            public Builder clearRawPhoto() {
                copyOnWrite();
                instance.clearRawPhoto();
                return this;
            }

            @Override
            public boolean hasRawPhotoInfo() {
                return instance.hasRawPhotoInfo();
            }

            @Override
            public RawPhotoInfo getRawPhotoInfo() {
                return instance.getRawPhotoInfo();
            }

            public Builder setRawPhotoInfo(final RawPhotoInfo value) {
                copyOnWrite();
                instance.setRawPhotoInfo(value);
                return this;
            }

            public Builder setRawPhotoInfo(final RawPhotoInfo.Builder builderForValue) {
                copyOnWrite();
                instance.setRawPhotoInfo(builderForValue.build());
                return this;
            }

            public Builder mergeRawPhotoInfo(final RawPhotoInfo value) {
                copyOnWrite();
                instance.mergeRawPhotoInfo(value);
                return this;
            }

            public Builder clearRawPhotoInfo() {
                copyOnWrite();
                instance.clearRawPhotoInfo();
                return this;
            }

            @Override
            public long getTimestamp() {
                return instance.getTimestamp();
            }

            public Builder setTimestamp(final long value) {
                copyOnWrite();
                instance.setTimestamp(value);
                return this;
            }

            public Builder clearTimestamp() {
                copyOnWrite();
                instance.clearTimestamp();
                return this;
            }

            @Override
            public boolean hasMetaInfo() {
                return instance.hasMetaInfo();
            }

            @Override
            public boolean hasFrontCheck() {
                return instance.hasFrontCheck();
            }

            @Override
            public boolean hasRawPhoto() {
                return instance.hasRawPhoto();
            }
        }
    }

    public static final class FrontCheck extends
            GeneratedMessageLite<FrontCheck, FrontCheck.Builder> implements FrontCheckOrBuilder {

        public static final int NOT_NATIVE_FUNCTION_FIELD_NUMBER = 1;
        public static final int OVERRIDE_TO_STRING_FIELD_NUMBER = 2;
        public static final int PROTOTYPE_INCONSISTENCIES_FIELD_NUMBER = 3;
        public static final int OVERRIDE_FUNCTION_NAME_FIELD_NUMBER = 4;
        public static final int IMMUTABLE_STREAM_ID_FIELD_NUMBER = 5;
        public static final int TOO_MANY_VIDEO_ELEMENTS_FIELD_NUMBER = 6;
        public static final int OPEN_CONSOLE_FIELD_NUMBER = 7;
        public static final int MODULE_INTEGRITY_FIELD_NUMBER = 8;
        public static final int OVERRIDE_VIDEO_SRC_FIELD_NUMBER = 9;
        public static final int LISTENER_INCONSISTENCIES_FIELD_NUMBER = 10;
        public static final int ROOTED_DEVICE_FIELD_NUMBER = 11;

        private static final FrontCheck DEFAULT_INSTANCE = new FrontCheck();
        private static volatile Parser<FrontCheck> PARSER;
        private boolean notNativeFunction_;
        private boolean overrideToString_;
        private boolean prototypeInconsistencies_;
        private boolean overrideFunctionName_;
        private boolean immutableStreamId_;
        private boolean tooManyVideoElements_;
        private boolean openConsole_;
        private boolean moduleIntegrity_;
        private boolean overrideVideoSrc_;
        private boolean listenerInconsistencies_;
        private boolean rootedDevice_;

        static {
            GeneratedMessageLite.registerDefaultInstance(FrontCheck.class, DEFAULT_INSTANCE);
        }

        private FrontCheck() {
        }

        public static FrontCheck getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static FrontCheck parseFrom(final ByteBuffer byteBuffer)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static FrontCheck parseFrom(
                final ByteBuffer byteBuffer,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static FrontCheck parseFrom(final ByteString byteString)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static FrontCheck parseFrom(
                final ByteString byteString,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static FrontCheck parseFrom(final byte[] bytes)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static FrontCheck parseFrom(
                final byte[] bytes,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static FrontCheck parseFrom(final InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static FrontCheck parseFrom(
                final InputStream inputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static FrontCheck parseFrom(final CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static FrontCheck parseFrom(
                final CodedInputStream codedInputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static FrontCheck parseDelimitedFrom(final InputStream inputStream)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static FrontCheck parseDelimitedFrom(
                final InputStream inputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.
                    parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(final FrontCheck frontCheck) {
            return DEFAULT_INSTANCE.createBuilder(frontCheck);
        }

        public static Parser<FrontCheck> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected final Object dynamicMethod(
                final GeneratedMessageLite.MethodToInvoke methodToInvoke,
                final Object arg0,
                final Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE: {
                    return new FrontCheck();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    final Object[] objects = new Object[]{
                            "notNativeFunction_",
                            "overrideToString_",
                            "prototypeInconsistencies_",
                            "overrideFunctionName_",
                            "immutableStreamId_",
                            "tooManyVideoElements_",
                            "openConsole_",
                            "moduleIntegrity_",
                            "overrideVideoSrc_",
                            "listenerInconsistencies_",
                            "rootedDevice_",
                    };
                    final String info =
                            "\u0000\u000b\u0000\u0000\u0001\u000b\u000b\u0000\u0000\u0000\u0001\u0007\u0002\u0007\u0003\u0007\u0004" +
                                    "\u0007\u0005\u0007\u0006\u0007\u0007\u0007\b\u0007\t\u0007\n\u0007\u000b\u0007";
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<FrontCheck> parser = PARSER;
                    if (parser == null) {
                        synchronized (FrontCheck.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<FrontCheck>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }

                default: {
                    throw new UnsupportedOperationException();
                }
            }
        }

        @Override
        public boolean getNotNativeFunction() {
            return notNativeFunction_;
        }

        @Override
        public boolean getOverrideToString() {
            return overrideToString_;
        }

        @Override
        public boolean getPrototypeInconsistencies() {
            return prototypeInconsistencies_;
        }

        @Override
        public boolean getOverrideFunctionName() {
            return overrideFunctionName_;
        }

        @Override
        public boolean getImmutableStreamId() {
            return immutableStreamId_;
        }

        @Override
        public boolean getTooManyVideoElements() {
            return tooManyVideoElements_;
        }

        @Override
        public boolean getOpenConsole() {
            return openConsole_;
        }

        @Override
        public boolean getModuleIntegrity() {
            return moduleIntegrity_;
        }

        @Override
        public boolean getOverrideVideoSrc() {
            return overrideVideoSrc_;
        }

        @Override
        public boolean getListenerInconsistencies() {
            return listenerInconsistencies_;
        }

        @Override
        public boolean getRootedDevice() {
            return rootedDevice_;
        }

        private void setNotNativeFunction(final boolean value) {
            notNativeFunction_ = value;
        }

        private void clearNotNativeFunction() {
            notNativeFunction_ = false;
        }

        private void setOverrideToString(final boolean value) {
            overrideToString_ = value;
        }

        private void clearOverrideToString() {
            overrideToString_ = false;
        }

        private void setPrototypeInconsistencies(final boolean value) {
            prototypeInconsistencies_ = value;
        }

        private void clearPrototypeInconsistencies() {
            prototypeInconsistencies_ = false;
        }

        private void setOverrideFunctionName(final boolean value) {
            overrideFunctionName_ = value;
        }

        private void clearOverrideFunctionName() {
            overrideFunctionName_ = false;
        }

        private void setImmutableStreamId(final boolean value) {
            immutableStreamId_ = value;
        }

        private void clearImmutableStreamId() {
            immutableStreamId_ = false;
        }

        private void setTooManyVideoElements(final boolean value) {
            tooManyVideoElements_ = value;
        }

        private void clearTooManyVideoElements() {
            tooManyVideoElements_ = false;
        }

        private void setOpenConsole(final boolean value) {
            openConsole_ = value;
        }

        private void clearOpenConsole() {
            openConsole_ = false;
        }

        private void setModuleIntegrity(final boolean value) {
            moduleIntegrity_ = value;
        }

        private void clearModuleIntegrity() {
            moduleIntegrity_ = false;
        }

        private void setOverrideVideoSrc(final boolean value) {
            overrideVideoSrc_ = value;
        }

        private void clearOverrideVideoSrc() {
            overrideVideoSrc_ = false;
        }

        private void setListenerInconsistencies(final boolean value) {
            listenerInconsistencies_ = value;
        }

        private void clearListenerInconsistencies() {
            listenerInconsistencies_ = false;
        }

        private void setRootedDevice(final boolean value) {
            rootedDevice_ = value;
        }

        private void clearRootedDevice() {
            rootedDevice_ = false;
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<FrontCheck, Builder> implements FrontCheckOrBuilder {

            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public boolean getNotNativeFunction() {
                return instance.getNotNativeFunction();
            }

            public Builder setNotNativeFunction(final boolean value) {
                copyOnWrite();
                instance.setNotNativeFunction(value);
                return this;
            }

            public Builder clearNotNativeFunction() {
                copyOnWrite();
                instance.clearNotNativeFunction();
                return this;
            }

            @Override
            public boolean getOverrideToString() {
                return instance.getOverrideToString();
            }

            public Builder setOverrideToString(final boolean value) {
                copyOnWrite();
                instance.setOverrideToString(value);
                return this;
            }

            public Builder clearOverrideToString() {
                copyOnWrite();
                instance.clearOverrideToString();
                return this;
            }

            @Override
            public boolean getPrototypeInconsistencies() {
                return instance.getPrototypeInconsistencies();
            }

            public Builder setPrototypeInconsistencies(final boolean value) {
                copyOnWrite();
                instance.setPrototypeInconsistencies(value);
                return this;
            }

            public Builder clearPrototypeInconsistencies() {
                copyOnWrite();
                instance.clearPrototypeInconsistencies();
                return this;
            }

            @Override
            public boolean getOverrideFunctionName() {
                return instance.getOverrideFunctionName();
            }

            public Builder setOverrideFunctionName(final boolean value) {
                copyOnWrite();
                instance.setOverrideFunctionName(value);
                return this;
            }

            public Builder clearOverrideFunctionName() {
                copyOnWrite();
                instance.clearOverrideFunctionName();
                return this;
            }

            @Override
            public boolean getImmutableStreamId() {
                return instance.getImmutableStreamId();
            }

            public Builder setImmutableStreamId(final boolean value) {
                copyOnWrite();
                instance.setImmutableStreamId(value);
                return this;
            }

            public Builder clearImmutableStreamId() {
                copyOnWrite();
                instance.clearImmutableStreamId();
                return this;
            }

            @Override
            public boolean getTooManyVideoElements() {
                return instance.getTooManyVideoElements();
            }

            public Builder setTooManyVideoElements(final boolean value) {
                copyOnWrite();
                instance.setTooManyVideoElements(value);
                return this;
            }

            public Builder clearTooManyVideoElements() {
                copyOnWrite();
                instance.clearTooManyVideoElements();
                return this;
            }

            @Override
            public boolean getOpenConsole() {
                return instance.getOpenConsole();
            }

            public Builder setOpenConsole(final boolean value) {
                copyOnWrite();
                instance.setOpenConsole(value);
                return this;
            }

            public Builder clearOpenConsole() {
                copyOnWrite();
                instance.clearOpenConsole();
                return this;
            }

            @Override
            public boolean getModuleIntegrity() {
                return instance.getModuleIntegrity();
            }

            public Builder setModuleIntegrity(final boolean value) {
                copyOnWrite();
                instance.setModuleIntegrity(value);
                return this;
            }

            public Builder clearModuleIntegrity() {
                copyOnWrite();
                instance.clearModuleIntegrity();
                return this;
            }

            @Override
            public boolean getOverrideVideoSrc() {
                return instance.getOverrideVideoSrc();
            }

            public Builder setOverrideVideoSrc(final boolean value) {
                copyOnWrite();
                instance.setOverrideVideoSrc(value);
                return this;
            }

            public Builder clearOverrideVideoSrc() {
                copyOnWrite();
                instance.clearOverrideVideoSrc();
                return this;
            }

            @Override
            public boolean getListenerInconsistencies() {
                return instance.getListenerInconsistencies();
            }

            public Builder setListenerInconsistencies(final boolean value) {
                copyOnWrite();
                instance.setListenerInconsistencies(value);
                return this;
            }

            public Builder clearListenerInconsistencies() {
                copyOnWrite();
                instance.clearListenerInconsistencies();
                return this;
            }

            @Override
            public boolean getRootedDevice() {
                return instance.getRootedDevice();
            }

            public Builder setRootedDevice(final boolean value) {
                copyOnWrite();
                instance.setRootedDevice(value);
                return this;
            }

            public Builder clearRootedDevice() {
                copyOnWrite();
                instance.clearRootedDevice();
                return this;
            }
        }
    }

    public static final class MetaInfo extends
            GeneratedMessageLite<MetaInfo, MetaInfo.Builder> implements MetaInfoOrBuilder {

        public static final int WIDTH_FIELD_NUMBER = 1;
        public static final int HEIGHT_FIELD_NUMBER = 2;
        public static final int USED_CAMERA_FIELD_NUMBER = 3;
        public static final int BROWSER_FIELD_NUMBER = 4;
        public static final int ENGINE_FIELD_NUMBER = 5;
        public static final int OS_FIELD_NUMBER = 6;
        public static final int PLATFORM_FIELD_NUMBER = 7;
        public static final int CAMERAS_ON_DEVICE_FIELD_NUMBER = 8;
        public static final int INITIALIZATION_TIME_FIELD_NUMBER = 9;

        private static final MetaInfo DEFAULT_INSTANCE = new MetaInfo();
        private static volatile Parser<MetaInfo> PARSER;
        private int width_;
        private int height_;
        private String usedCamera_ = "";
        private Browser browser_;
        private Engine engine_;
        private Os os_;
        private PlatformInfo platform_;
        private Internal.ProtobufList<String> camerasOnDevice_ =
                GeneratedMessageLite.emptyProtobufList();
        private int initializationTime_;

        static {
            GeneratedMessageLite.registerDefaultInstance(MetaInfo.class, DEFAULT_INSTANCE);
        }

        private MetaInfo() {
        }

        public static MetaInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static MetaInfo parseFrom(final ByteBuffer byteBuffer)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static MetaInfo parseFrom(
                final ByteBuffer byteBuffer,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static MetaInfo parseFrom(final ByteString byteString)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static MetaInfo parseFrom(
                final ByteString byteString,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static MetaInfo parseFrom(final byte[] bytes)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static MetaInfo parseFrom(
                final byte[] bytes,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static MetaInfo parseFrom(final InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static MetaInfo parseFrom(
                final InputStream inputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static MetaInfo parseFrom(final CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static MetaInfo parseFrom(
                final CodedInputStream codedInputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static MetaInfo parseDelimitedFrom(final InputStream inputStream)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static MetaInfo parseDelimitedFrom(
                final InputStream inputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.
                    parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(final MetaInfo metaInfo) {
            return DEFAULT_INSTANCE.createBuilder(metaInfo);
        }

        public static Parser<MetaInfo> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected final Object dynamicMethod(
                final GeneratedMessageLite.MethodToInvoke methodToInvoke,
                final Object arg0,
                final Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE: {
                    return new MetaInfo();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    final Object[] objects = new Object[]{
                            "width_",
                            "height_",
                            "usedCamera_",
                            "browser_",
                            "engine_",
                            "os_",
                            "platform_",
                            "camerasOnDevice_",
                            "initializationTime_",
                    };
                    final String info =
                            "\u0000\t\u0000\u0000\u0001\t\t\u0000\u0001\u0000\u0001\u0004\u0002\u0004\u0003\u0208\u0004\t\u0005" +
                                    "\t\u0006\t\u0007\t\b\u021a\t\u0004";
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<MetaInfo> parser = PARSER;
                    if (parser == null) {
                        synchronized (MetaInfo.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<MetaInfo>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }

                default: {
                    throw new UnsupportedOperationException();
                }
            }
        }

        @Override
        public int getWidth() {
            return width_;
        }

        @Override
        public int getHeight() {
            return height_;
        }

        @Override
        public String getUsedCamera() {
            return usedCamera_;
        }

        @Override
        public ByteString getUsedCameraBytes() {
            return ByteString.copyFromUtf8(usedCamera_);
        }

        @Override
        public boolean hasBrowser() {
            return browser_ != null;
        }

        @Override
        public Browser getBrowser() {
            return browser_ == null ? Browser.getDefaultInstance() : browser_;
        }

        @Override
        public boolean hasEngine() {
            return engine_ != null;
        }

        @Override
        public Engine getEngine() {
            return engine_ == null ? Engine.getDefaultInstance() : engine_;
        }

        @Override
        public boolean hasOs() {
            return os_ != null;
        }

        @Override
        public Os getOs() {
            return os_ == null ? Os.getDefaultInstance() : os_;
        }

        @Override
        public boolean hasPlatform() {
            return platform_ != null;
        }

        @Override
        public PlatformInfo getPlatform() {
            return platform_ == null ? PlatformInfo.getDefaultInstance() : platform_;
        }

        @Override
        public List<String> getCamerasOnDeviceList() {
            return camerasOnDevice_;
        }

        @Override
        public int getCamerasOnDeviceCount() {
            return camerasOnDevice_.size();
        }

        @Override
        public String getCamerasOnDevice(final int index) {
            return camerasOnDevice_.get(index);
        }

        @Override
        public ByteString getCamerasOnDeviceBytes(final int index) {
            return ByteString.copyFromUtf8(camerasOnDevice_.get(index));
        }

        @Override
        public int getInitializationTime() {
            return initializationTime_;
        }

        private void setWidth(final int value) {
            width_ = value;
        }

        private void clearWidth() {
            width_ = 0;
        }

        private void setHeight(final int value) {
            height_ = value;
        }

        private void clearHeight() {
            height_ = 0;
        }

        private void setUsedCamera(final String value) {
            value.getClass();
            usedCamera_ = value;
        }

        private void setUsedCameraBytes(final ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            usedCamera_ = value.toStringUtf8();
        }

        private void clearUsedCamera() {
            usedCamera_ = getDefaultInstance().getUsedCamera();
        }

        private void setBrowser(final Browser value) {
            value.getClass();
            browser_ = value;
        }

        private void mergeBrowser(final Browser value) {
            value.getClass();
            if (browser_ != null && browser_ != Browser.getDefaultInstance()) {
                browser_ = Browser.newBuilder(browser_).mergeFrom(value).buildPartial();
            } else {
                browser_ = value;
            }
        }

        private void clearBrowser() {
            browser_ = null;
        }

        private void setEngine(final Engine value) {
            value.getClass();
            engine_ = value;
        }

        private void mergeEngine(final Engine value) {
            value.getClass();
            if (engine_ != null && engine_ != Engine.getDefaultInstance()) {
                engine_ = Engine.newBuilder(engine_).mergeFrom(value).buildPartial();
            } else {
                engine_ = value;
            }
        }

        private void clearEngine() {
            engine_ = null;
        }

        private void setOs(final Os value) {
            value.getClass();
            os_ = value;
        }

        private void mergeOs(final Os value) {
            value.getClass();
            if (os_ != null && os_ != Os.getDefaultInstance()) {
                os_ = Os.newBuilder(os_).mergeFrom(value).buildPartial();
            } else {
                os_ = value;
            }
        }

        private void clearOs() {
            os_ = null;
        }

        private void setPlatform(final PlatformInfo value) {
            value.getClass();
            platform_ = value;
        }

        private void mergePlatform(final PlatformInfo value) {
            value.getClass();
            if (platform_ != null && platform_ != PlatformInfo.getDefaultInstance()) {
                platform_ = PlatformInfo.newBuilder(platform_).mergeFrom(value).buildPartial();
            } else {
                platform_ = value;
            }
        }

        private void clearPlatform() {
            platform_ = null;
        }

        private void ensureCamerasOnDeviceIsMutable() {
            final Internal.ProtobufList<String> list = camerasOnDevice_;
            if (!list.isModifiable()) {
                camerasOnDevice_ = GeneratedMessageLite.mutableCopy(list);
            }
        }

        private void setCamerasOnDevice(final int index, final String value) {
            value.getClass();
            ensureCamerasOnDeviceIsMutable();
            camerasOnDevice_.set(index, value);
        }

        private void addCamerasOnDevice(final String value) {
            value.getClass();
            ensureCamerasOnDeviceIsMutable();
            camerasOnDevice_.add(value);
        }

        private void addAllCamerasOnDevice(final Iterable<String> values) {
            ensureCamerasOnDeviceIsMutable();
            AbstractMessageLite.addAll(values, camerasOnDevice_);
        }

        private void addCamerasOnDeviceBytes(final ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            ensureCamerasOnDeviceIsMutable();
            camerasOnDevice_.add(value.toStringUtf8());
        }

        private void clearCamerasOnDevice() {
            camerasOnDevice_ = GeneratedMessageLite.emptyProtobufList();
        }

        private void setInitializationTime(final int value) {
            initializationTime_ = value;
        }

        private void clearInitializationTime() {
            initializationTime_ = 0;
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<MetaInfo, Builder> implements MetaInfoOrBuilder {

            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public int getWidth() {
                return instance.getWidth();
            }

            public Builder setWidth(final int value) {
                copyOnWrite();
                instance.setWidth(value);
                return this;
            }

            public Builder clearWidth() {
                copyOnWrite();
                instance.clearWidth();
                return this;
            }

            @Override
            public int getHeight() {
                return instance.getHeight();
            }

            public Builder setHeight(final int value) {
                copyOnWrite();
                instance.setHeight(value);
                return this;
            }

            public Builder clearHeight() {
                copyOnWrite();
                instance.clearHeight();
                return this;
            }

            @Override
            public String getUsedCamera() {
                return instance.getUsedCamera();
            }

            @Override
            public ByteString getUsedCameraBytes() {
                return instance.getUsedCameraBytes();
            }

            public Builder setUsedCamera(final String value) {
                copyOnWrite();
                instance.setUsedCamera(value);
                return this;
            }

            public Builder setUsedCameraBytes(final ByteString value) {
                copyOnWrite();
                instance.setUsedCameraBytes(value);
                return this;
            }

            public Builder clearUsedCamera() {
                copyOnWrite();
                instance.clearUsedCamera();
                return this;
            }

            @Override
            public boolean hasBrowser() {
                return instance.hasBrowser();
            }

            @Override
            public Browser getBrowser() {
                return instance.getBrowser();
            }

            public Builder setBrowser(final Browser value) {
                copyOnWrite();
                instance.setBrowser(value);
                return this;
            }

            public Builder setBrowser(final Browser.Builder builderForValue) {
                copyOnWrite();
                instance.setBrowser(builderForValue.build());
                return this;
            }

            public Builder mergeBrowser(final Browser value) {
                copyOnWrite();
                instance.mergeBrowser(value);
                return this;
            }

            public Builder clearBrowser() {
                copyOnWrite();
                instance.clearBrowser();
                return this;
            }

            @Override
            public boolean hasEngine() {
                return instance.hasEngine();
            }

            @Override
            public Engine getEngine() {
                return instance.getEngine();
            }

            public Builder setEngine(final Engine value) {
                copyOnWrite();
                instance.setEngine(value);
                return this;
            }

            public Builder setEngine(final Engine.Builder builderForValue) {
                copyOnWrite();
                instance.setEngine(builderForValue.build());
                return this;
            }

            public Builder mergeEngine(final Engine value) {
                copyOnWrite();
                instance.mergeEngine(value);
                return this;
            }

            public Builder clearEngine() {
                copyOnWrite();
                instance.clearEngine();
                return this;
            }

            @Override
            public boolean hasOs() {
                return instance.hasOs();
            }

            @Override
            public Os getOs() {
                return instance.getOs();
            }

            public Builder setOs(final Os value) {
                copyOnWrite();
                instance.setOs(value);
                return this;
            }

            public Builder setOs(final Os.Builder builderForValue) {
                copyOnWrite();
                instance.setOs(builderForValue.build());
                return this;
            }

            public Builder mergeOs(final Os value) {
                copyOnWrite();
                instance.mergeOs(value);
                return this;
            }

            public Builder clearOs() {
                copyOnWrite();
                instance.clearOs();
                return this;
            }

            @Override
            public boolean hasPlatform() {
                return instance.hasPlatform();
            }

            @Override
            public PlatformInfo getPlatform() {
                return instance.getPlatform();
            }

            public Builder setPlatform(final PlatformInfo value) {
                copyOnWrite();
                instance.setPlatform(value);
                return this;
            }

            public Builder setPlatform(final PlatformInfo.Builder builderForValue) {
                copyOnWrite();
                instance.setPlatform(builderForValue.build());
                return this;
            }

            public Builder mergePlatform(final PlatformInfo value) {
                copyOnWrite();
                instance.mergePlatform(value);
                return this;
            }

            public Builder clearPlatform() {
                copyOnWrite();
                instance.clearPlatform();
                return this;
            }

            @Override
            public List<String> getCamerasOnDeviceList() {
                return Collections.unmodifiableList(instance.getCamerasOnDeviceList());
            }

            @Override
            public int getCamerasOnDeviceCount() {
                return instance.getCamerasOnDeviceCount();
            }

            @Override
            public String getCamerasOnDevice(final int index) {
                return instance.getCamerasOnDevice(index);
            }

            @Override
            public ByteString getCamerasOnDeviceBytes(final int index) {
                return instance.getCamerasOnDeviceBytes(index);
            }

            public Builder setCamerasOnDevice(final int index, final String value) {
                copyOnWrite();
                instance.setCamerasOnDevice(index, value);
                return this;
            }

            public Builder addCamerasOnDevice(final String value) {
                copyOnWrite();
                instance.addCamerasOnDevice(value);
                return this;
            }

            public Builder addAllCamerasOnDevice(final Iterable<String> values) {
                copyOnWrite();
                instance.addAllCamerasOnDevice(values);
                return this;
            }

            public Builder addCamerasOnDeviceBytes(final ByteString value) {
                copyOnWrite();
                instance.addCamerasOnDeviceBytes(value);
                return this;
            }

            public Builder clearCamerasOnDevice() {
                copyOnWrite();
                instance.clearCamerasOnDevice();
                return this;
            }

            @Override
            public int getInitializationTime() {
                return instance.getInitializationTime();
            }

            public Builder setInitializationTime(final int value) {
                copyOnWrite();
                instance.setInitializationTime(value);
                return this;
            }

            public Builder clearInitializationTime() {
                copyOnWrite();
                instance.clearInitializationTime();
                return this;
            }
        }
    }

    public static final class Browser extends
            GeneratedMessageLite<Browser, Browser.Builder> implements BrowserOrBuilder {

        public static final int NAME_FIELD_NUMBER = 1;
        public static final int VERSION_FIELD_NUMBER = 2;

        private static final Browser DEFAULT_INSTANCE = new Browser();
        private static volatile Parser<Browser> PARSER;
        private String name_ = "";
        private String version_ = "";

        static {
            GeneratedMessageLite.registerDefaultInstance(Browser.class, DEFAULT_INSTANCE);
        }

        private Browser() {
        }

        public static Browser getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Browser parseFrom(final ByteBuffer byteBuffer)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static Browser parseFrom(
                final ByteBuffer byteBuffer,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static Browser parseFrom(final ByteString byteString)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static Browser parseFrom(
                final ByteString byteString,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static Browser parseFrom(final byte[] bytes)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static Browser parseFrom(
                final byte[] bytes,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static Browser parseFrom(final InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static Browser parseFrom(
                final InputStream inputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Browser parseFrom(final CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static Browser parseFrom(
                final CodedInputStream codedInputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Browser parseDelimitedFrom(final InputStream inputStream)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static Browser parseDelimitedFrom(
                final InputStream inputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.
                    parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(final Browser browser) {
            return DEFAULT_INSTANCE.createBuilder(browser);
        }

        public static Parser<Browser> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected final Object dynamicMethod(
                final GeneratedMessageLite.MethodToInvoke methodToInvoke,
                final Object arg0,
                final Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Browser();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    final Object[] objects = new Object[]{
                            "name_",
                            "version_",
                    };
                    final String info = "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208";
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<Browser> parser = PARSER;
                    if (parser == null) {
                        synchronized (Browser.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<Browser>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }

                default: {
                    throw new UnsupportedOperationException();
                }
            }
        }

        @Override
        public String getName() {
            return name_;
        }

        @Override
        public ByteString getNameBytes() {
            return ByteString.copyFromUtf8(name_);
        }

        @Override
        public String getVersion() {
            return version_;
        }

        @Override
        public ByteString getVersionBytes() {
            return ByteString.copyFromUtf8(version_);
        }

        private void setName(final String value) {
            value.getClass();
            name_ = value;
        }

        private void setNameBytes(final ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            name_ = value.toStringUtf8();
        }

        private void clearName() {
            name_ = getDefaultInstance().getName();
        }

        private void setVersion(final String value) {
            value.getClass();
            version_ = value;
        }

        private void setVersionBytes(final ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            version_ = value.toStringUtf8();
        }

        private void clearVersion() {
            version_ = getDefaultInstance().getVersion();
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<Browser, Builder> implements BrowserOrBuilder {

            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public String getName() {
                return instance.getName();
            }

            @Override
            public ByteString getNameBytes() {
                return instance.getNameBytes();
            }

            public Builder setName(final String value) {
                copyOnWrite();
                instance.setName(value);
                return this;
            }

            public Builder setNameBytes(final ByteString value) {
                copyOnWrite();
                instance.setNameBytes(value);
                return this;
            }

            public Builder clearName() {
                copyOnWrite();
                instance.clearName();
                return this;
            }

            @Override
            public String getVersion() {
                return instance.getVersion();
            }

            @Override
            public ByteString getVersionBytes() {
                return instance.getVersionBytes();
            }

            public Builder setVersion(final String value) {
                copyOnWrite();
                instance.setVersion(value);
                return this;
            }

            public Builder setVersionBytes(final ByteString value) {
                copyOnWrite();
                instance.setVersionBytes(value);
                return this;
            }

            public Builder clearVersion() {
                copyOnWrite();
                instance.clearVersion();
                return this;
            }
        }
    }

    public static final class Engine extends
            GeneratedMessageLite<Engine, Engine.Builder> implements EngineOrBuilder {

        public static final int NAME_FIELD_NUMBER = 1;
        public static final int VERSION_FIELD_NUMBER = 2;

        private static final Engine DEFAULT_INSTANCE = new Engine();
        private static volatile Parser<Engine> PARSER;
        private String name_ = "";
        private String version_ = "";

        static {
            GeneratedMessageLite.registerDefaultInstance(Engine.class, DEFAULT_INSTANCE);
        }

        private Engine() {
        }

        public static Engine getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Engine parseFrom(final ByteBuffer byteBuffer)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static Engine parseFrom(
                final ByteBuffer byteBuffer,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static Engine parseFrom(final ByteString byteString)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static Engine parseFrom(
                final ByteString byteString,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static Engine parseFrom(final byte[] bytes)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static Engine parseFrom(
                final byte[] bytes,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static Engine parseFrom(final InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static Engine parseFrom(
                final InputStream inputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Engine parseFrom(final CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static Engine parseFrom(
                final CodedInputStream codedInputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Engine parseDelimitedFrom(final InputStream inputStream)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static Engine parseDelimitedFrom(
                final InputStream inputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.
                    parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(final Engine engine) {
            return DEFAULT_INSTANCE.createBuilder(engine);
        }

        public static Parser<Engine> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected final Object dynamicMethod(
                final GeneratedMessageLite.MethodToInvoke methodToInvoke,
                final Object arg0,
                final Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Engine();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    final Object[] objects = new Object[]{
                            "name_",
                            "version_",
                    };
                    final String info = "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u0208\u0002\u0208";
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<Engine> parser = PARSER;
                    if (parser == null) {
                        synchronized (Engine.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<Engine>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }

                default: {
                    throw new UnsupportedOperationException();
                }
            }
        }

        @Override
        public String getName() {
            return name_;
        }

        @Override
        public ByteString getNameBytes() {
            return ByteString.copyFromUtf8(name_);
        }

        @Override
        public String getVersion() {
            return version_;
        }

        @Override
        public ByteString getVersionBytes() {
            return ByteString.copyFromUtf8(version_);
        }

        private void setName(final String value) {
            value.getClass();
            name_ = value;
        }

        private void setNameBytes(final ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            name_ = value.toStringUtf8();
        }

        private void clearName() {
            name_ = getDefaultInstance().getName();
        }

        private void setVersion(final String value) {
            value.getClass();
            version_ = value;
        }

        private void setVersionBytes(final ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            version_ = value.toStringUtf8();
        }

        private void clearVersion() {
            version_ = getDefaultInstance().getVersion();
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<Engine, Builder> implements EngineOrBuilder {

            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public String getName() {
                return instance.getName();
            }

            @Override
            public ByteString getNameBytes() {
                return instance.getNameBytes();
            }

            public Builder setName(final String value) {
                copyOnWrite();
                instance.setName(value);
                return this;
            }

            public Builder setNameBytes(final ByteString value) {
                copyOnWrite();
                instance.setNameBytes(value);
                return this;
            }

            public Builder clearName() {
                copyOnWrite();
                instance.clearName();
                return this;
            }

            @Override
            public String getVersion() {
                return instance.getVersion();
            }

            @Override
            public ByteString getVersionBytes() {
                return instance.getVersionBytes();
            }

            public Builder setVersion(final String value) {
                copyOnWrite();
                instance.setVersion(value);
                return this;
            }

            public Builder setVersionBytes(final ByteString value) {
                copyOnWrite();
                instance.setVersionBytes(value);
                return this;
            }

            public Builder clearVersion() {
                copyOnWrite();
                instance.clearVersion();
                return this;
            }
        }
    }

    public static final class Os extends
            GeneratedMessageLite<Os, Os.Builder> implements OsOrBuilder {

        public static final int NAME_FIELD_NUMBER = 1;
        public static final int VERSION_FIELD_NUMBER = 2;
        public static final int VERSION_NAME_FIELD_NUMBER = 3;

        private static final Os DEFAULT_INSTANCE = new Os();
        private static volatile Parser<Os> PARSER;
        private String name_ = "";
        private String version_ = "";
        private String versionName_ = "";

        static {
            GeneratedMessageLite.registerDefaultInstance(Os.class, DEFAULT_INSTANCE);
        }

        private Os() {
        }

        public static Os getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Os parseFrom(final ByteBuffer byteBuffer)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static Os parseFrom(
                final ByteBuffer byteBuffer,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static Os parseFrom(final ByteString byteString)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static Os parseFrom(
                final ByteString byteString,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static Os parseFrom(final byte[] bytes)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static Os parseFrom(
                final byte[] bytes,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static Os parseFrom(final InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static Os parseFrom(
                final InputStream inputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Os parseFrom(final CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static Os parseFrom(
                final CodedInputStream codedInputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static Os parseDelimitedFrom(final InputStream inputStream)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static Os parseDelimitedFrom(
                final InputStream inputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.
                    parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(final Os os) {
            return DEFAULT_INSTANCE.createBuilder(os);
        }

        public static Parser<Os> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected final Object dynamicMethod(
                final GeneratedMessageLite.MethodToInvoke methodToInvoke,
                final Object arg0,
                final Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE: {
                    return new Os();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    final Object[] objects = new Object[]{
                            "name_",
                            "version_",
                            "versionName_",
                    };
                    final String info =
                            "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208";
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<Os> parser = PARSER;
                    if (parser == null) {
                        synchronized (Os.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<Os>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }

                default: {
                    throw new UnsupportedOperationException();
                }
            }
        }

        @Override
        public String getName() {
            return name_;
        }

        @Override
        public ByteString getNameBytes() {
            return ByteString.copyFromUtf8(name_);
        }

        @Override
        public String getVersion() {
            return version_;
        }

        @Override
        public ByteString getVersionBytes() {
            return ByteString.copyFromUtf8(version_);
        }

        @Override
        public String getVersionName() {
            return versionName_;
        }

        @Override
        public ByteString getVersionNameBytes() {
            return ByteString.copyFromUtf8(versionName_);
        }

        private void setName(final String value) {
            value.getClass();
            name_ = value;
        }

        private void setNameBytes(final ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            name_ = value.toStringUtf8();
        }

        private void clearName() {
            name_ = getDefaultInstance().getName();
        }

        private void setVersion(final String value) {
            value.getClass();
            version_ = value;
        }

        private void setVersionBytes(final ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            version_ = value.toStringUtf8();
        }

        private void clearVersion() {
            version_ = getDefaultInstance().getVersion();
        }

        private void setVersionName(final String value) {
            value.getClass();
            versionName_ = value;
        }

        private void setVersionNameBytes(final ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            versionName_ = value.toStringUtf8();
        }

        private void clearVersionName() {
            versionName_ = getDefaultInstance().getVersionName();
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<Os, Builder> implements OsOrBuilder {

            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public String getName() {
                return instance.getName();
            }

            @Override
            public ByteString getNameBytes() {
                return instance.getNameBytes();
            }

            public Builder setName(final String value) {
                copyOnWrite();
                instance.setName(value);
                return this;
            }

            public Builder setNameBytes(final ByteString value) {
                copyOnWrite();
                instance.setNameBytes(value);
                return this;
            }

            public Builder clearName() {
                copyOnWrite();
                instance.clearName();
                return this;
            }

            @Override
            public String getVersion() {
                return instance.getVersion();
            }

            @Override
            public ByteString getVersionBytes() {
                return instance.getVersionBytes();
            }

            public Builder setVersion(final String value) {
                copyOnWrite();
                instance.setVersion(value);
                return this;
            }

            public Builder setVersionBytes(final ByteString value) {
                copyOnWrite();
                instance.setVersionBytes(value);
                return this;
            }

            public Builder clearVersion() {
                copyOnWrite();
                instance.clearVersion();
                return this;
            }

            @Override
            public String getVersionName() {
                return instance.getVersionName();
            }

            @Override
            public ByteString getVersionNameBytes() {
                return instance.getVersionNameBytes();
            }

            public Builder setVersionName(final String value) {
                copyOnWrite();
                instance.setVersionName(value);
                return this;
            }

            public Builder setVersionNameBytes(final ByteString value) {
                copyOnWrite();
                instance.setVersionNameBytes(value);
                return this;
            }

            public Builder clearVersionName() {
                copyOnWrite();
                instance.clearVersionName();
                return this;
            }
        }
    }

    public static final class PlatformInfo extends
            GeneratedMessageLite<PlatformInfo, PlatformInfo.Builder> implements PlatformInfoOrBuilder {

        public static final int TYPE_FIELD_NUMBER = 1;
        public static final int VENDOR_FIELD_NUMBER = 2;
        public static final int DEVICE_MODEL_FIELD_NUMBER = 3;

        private static final PlatformInfo DEFAULT_INSTANCE = new PlatformInfo();
        private static volatile Parser<PlatformInfo> PARSER;
        private String type_ = "";
        private String vendor_ = "";
        private String deviceModel_ = "";

        static {
            GeneratedMessageLite.registerDefaultInstance(PlatformInfo.class, DEFAULT_INSTANCE);
        }

        private PlatformInfo() {
        }

        public static PlatformInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static PlatformInfo parseFrom(final ByteBuffer byteBuffer)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static PlatformInfo parseFrom(
                final ByteBuffer byteBuffer,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static PlatformInfo parseFrom(final ByteString byteString)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static PlatformInfo parseFrom(
                final ByteString byteString,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static PlatformInfo parseFrom(final byte[] bytes)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static PlatformInfo parseFrom(
                final byte[] bytes,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static PlatformInfo parseFrom(final InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static PlatformInfo parseFrom(
                final InputStream inputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static PlatformInfo parseFrom(final CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static PlatformInfo parseFrom(
                final CodedInputStream codedInputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static PlatformInfo parseDelimitedFrom(final InputStream inputStream)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static PlatformInfo parseDelimitedFrom(
                final InputStream inputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.
                    parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static Builder newBuilder(final PlatformInfo platformInfo) {
            return DEFAULT_INSTANCE.createBuilder(platformInfo);
        }

        public static Parser<PlatformInfo> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected final Object dynamicMethod(
                final GeneratedMessageLite.MethodToInvoke methodToInvoke,
                final Object arg0,
                final Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE: {
                    return new PlatformInfo();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    final Object[] objects = new Object[]{
                            "type_",
                            "vendor_",
                            "deviceModel_",
                    };
                    final String info =
                            "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208";
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<PlatformInfo> parser = PARSER;
                    if (parser == null) {
                        synchronized (PlatformInfo.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<PlatformInfo>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }

                default: {
                    throw new UnsupportedOperationException();
                }
            }
        }

        @Override
        public String getType() {
            return type_;
        }

        @Override
        public ByteString getTypeBytes() {
            return ByteString.copyFromUtf8(type_);
        }

        @Override
        public String getVendor() {
            return vendor_;
        }

        @Override
        public ByteString getVendorBytes() {
            return ByteString.copyFromUtf8(vendor_);
        }

        @Override
        public String getDeviceModel() {
            return deviceModel_;
        }

        @Override
        public ByteString getDeviceModelBytes() {
            return ByteString.copyFromUtf8(deviceModel_);
        }

        private void setType(final String value) {
            value.getClass();
            type_ = value;
        }

        private void setTypeBytes(final ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            type_ = value.toStringUtf8();
        }

        private void clearType() {
            type_ = getDefaultInstance().getType();
        }

        private void setVendor(final String value) {
            value.getClass();
            vendor_ = value;
        }

        private void setVendorBytes(final ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            vendor_ = value.toStringUtf8();
        }

        private void clearVendor() {
            vendor_ = getDefaultInstance().getVendor();
        }

        private void setDeviceModel(final String value) {
            value.getClass();
            deviceModel_ = value;
        }

        private void setDeviceModelBytes(final ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            deviceModel_ = value.toStringUtf8();
        }

        private void clearDeviceModel() {
            deviceModel_ = getDefaultInstance().getDeviceModel();
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<PlatformInfo, Builder> implements PlatformInfoOrBuilder {

            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public String getType() {
                return instance.getType();
            }

            @Override
            public ByteString getTypeBytes() {
                return instance.getTypeBytes();
            }

            public Builder setType(final String value) {
                copyOnWrite();
                instance.setType(value);
                return this;
            }

            public Builder setTypeBytes(final ByteString value) {
                copyOnWrite();
                instance.setTypeBytes(value);
                return this;
            }

            public Builder clearType() {
                copyOnWrite();
                instance.clearType();
                return this;
            }

            @Override
            public String getVendor() {
                return instance.getVendor();
            }

            @Override
            public ByteString getVendorBytes() {
                return instance.getVendorBytes();
            }

            public Builder setVendor(final String value) {
                copyOnWrite();
                instance.setVendor(value);
                return this;
            }

            public Builder setVendorBytes(final ByteString value) {
                copyOnWrite();
                instance.setVendorBytes(value);
                return this;
            }

            public Builder clearVendor() {
                copyOnWrite();
                instance.clearVendor();
                return this;
            }

            @Override
            public String getDeviceModel() {
                return instance.getDeviceModel();
            }

            @Override
            public ByteString getDeviceModelBytes() {
                return instance.getDeviceModelBytes();
            }

            public Builder setDeviceModel(final String value) {
                copyOnWrite();
                instance.setDeviceModel(value);
                return this;
            }

            public Builder setDeviceModelBytes(final ByteString value) {
                copyOnWrite();
                instance.setDeviceModelBytes(value);
                return this;
            }

            public Builder clearDeviceModel() {
                copyOnWrite();
                instance.clearDeviceModel();
                return this;
            }
        }
    }

    public static final class RawPhotoInfo extends
            GeneratedMessageLite<RawPhotoInfo, RawPhotoInfo.Builder> implements RawPhotoInfoOrBuilder {

        public static final int PIXEL_FORMAT_FIELD_NUMBER = 1;
        public static final int LAYOUTS_FIELD_NUMBER = 2;
        public static final int OFFSETS_FIELD_NUMBER = 3;

        private static final RawPhotoInfo DEFAULT_INSTANCE = new RawPhotoInfo();
        private static volatile Parser<RawPhotoInfo> PARSER;
        private int layouts_;
        private Internal.IntList offsets_ = GeneratedMessageLite.emptyIntList();
        private String pixelFormat_ = "";
        private int offsetsMemoizedSerializedSize = -1;

        static {
            GeneratedMessageLite.registerDefaultInstance(RawPhotoInfo.class, DEFAULT_INSTANCE);
        }

        private RawPhotoInfo() {
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static RawPhotoInfo getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static RawPhotoInfo parseFrom(final ByteBuffer byteBuffer)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer);
        }

        public static RawPhotoInfo parseFrom(
                final ByteBuffer byteBuffer,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteBuffer, extensionRegistryLite);
        }

        public static RawPhotoInfo parseFrom(final ByteString byteString)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
        }

        public static RawPhotoInfo parseFrom(
                final ByteString byteString,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
        }

        public static RawPhotoInfo parseFrom(final byte[] bytes)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes);
        }

        public static RawPhotoInfo parseFrom(
                final byte[] bytes,
                final ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, bytes, extensionRegistryLite);
        }

        public static RawPhotoInfo parseFrom(final InputStream inputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static RawPhotoInfo parseFrom(
                final InputStream inputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static RawPhotoInfo parseFrom(final CodedInputStream codedInputStream) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
        }

        public static RawPhotoInfo parseFrom(
                final CodedInputStream codedInputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
        }

        public static RawPhotoInfo parseDelimitedFrom(final InputStream inputStream)
                throws IOException {
            return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, inputStream);
        }

        public static RawPhotoInfo parseDelimitedFrom(
                final InputStream inputStream,
                final ExtensionRegistryLite extensionRegistryLite) throws IOException {
            return GeneratedMessageLite.
                    parseDelimitedFrom(DEFAULT_INSTANCE, inputStream, extensionRegistryLite);
        }

        public static Builder newBuilder(final RawPhotoInfo rawPhotoInfo) {
            return DEFAULT_INSTANCE.createBuilder(rawPhotoInfo);
        }

        public static Parser<RawPhotoInfo> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected final Object dynamicMethod(
                final GeneratedMessageLite.MethodToInvoke methodToInvoke,
                final Object arg0,
                final Object arg1) {
            switch (methodToInvoke) {
                case NEW_MUTABLE_INSTANCE: {
                    return new RawPhotoInfo();
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case BUILD_MESSAGE_INFO: {
                    final Object[] objects = new Object[]{
                            "pixelFormat_",
                            "layouts_",
                            "offsets_",
                    };
                    final String info =
                            "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0001\u0000\u0001\u0208\u0002\u0004\u0003'";
                    return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    Parser<RawPhotoInfo> parser = PARSER;
                    if (parser == null) {
                        synchronized (RawPhotoInfo.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new GeneratedMessageLite.DefaultInstanceBasedParser<RawPhotoInfo>(
                                        DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED: {
                    return (byte) 1;
                }
                case SET_MEMOIZED_IS_INITIALIZED: {
                    return null;
                }

                default: {
                    throw new UnsupportedOperationException();
                }
            }
        }

        @Override
        public String getPixelFormat() {
            return pixelFormat_;
        }

        @Override
        public ByteString getPixelFormatBytes() {
            return ByteString.copyFromUtf8(pixelFormat_);
        }

        @Override
        public int getLayouts() {
            return layouts_;
        }

        @Override
        public List<Integer> getOffsetsList() {
            return offsets_;
        }

        @Override
        public int getOffsetsCount() {
            return offsets_.size();
        }

        @Override
        public int getOffsets(final int index) {
            return offsets_.getInt(index);
        }

        private void setPixelFormat(final String value) {
            value.getClass();
            pixelFormat_ = value;
        }

        private void setPixelFormatBytes(final ByteString value) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            pixelFormat_ = value.toStringUtf8();
        }

        private void clearPixelFormat() {
            pixelFormat_ = getDefaultInstance().getPixelFormat();
        }

        private void setLayouts(final int value) {
            layouts_ = value;
        }

        private void clearLayouts() {
            layouts_ = 0;
        }

        private void ensureOffsetsIsMutable() {
            final Internal.IntList list = offsets_;
            if (!list.isModifiable()) {
                offsets_ = GeneratedMessageLite.mutableCopy(list);
            }
        }

        private void setOffsets(final int index, final int value) {
            ensureOffsetsIsMutable();
            offsets_.setInt(index, value);
        }

        private void addOffsets(final int value) {
            ensureOffsetsIsMutable();
            offsets_.addInt(value);
        }

        private void addAllOffsets(final Iterable<? extends Integer> values) {
            ensureOffsetsIsMutable();
            AbstractMessageLite.addAll(values, offsets_);
        }

        private void clearOffsets() {
            offsets_ = GeneratedMessageLite.emptyIntList();
        }

        public static final class Builder extends
                GeneratedMessageLite.Builder<RawPhotoInfo, Builder> implements RawPhotoInfoOrBuilder {

            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public String getPixelFormat() {
                return instance.getPixelFormat();
            }

            @Override
            public ByteString getPixelFormatBytes() {
                return instance.getPixelFormatBytes();
            }

            public Builder setPixelFormat(final String value) {
                copyOnWrite();
                instance.setPixelFormat(value);
                return this;
            }

            public Builder setPixelFormatBytes(final ByteString value) {
                copyOnWrite();
                instance.setPixelFormatBytes(value);
                return this;
            }

            public Builder clearPixelFormat() {
                copyOnWrite();
                instance.clearPixelFormat();
                return this;
            }

            @Override
            public int getLayouts() {
                return instance.getLayouts();
            }

            public Builder setLayouts(final int value) {
                copyOnWrite();
                instance.setLayouts(value);
                return this;
            }

            public Builder clearLayouts() {
                copyOnWrite();
                instance.clearLayouts();
                return this;
            }

            @Override
            public List<Integer> getOffsetsList() {
                return Collections.unmodifiableList(instance.getOffsetsList());
            }

            @Override
            public int getOffsetsCount() {
                return instance.getOffsetsCount();
            }

            @Override
            public int getOffsets(final int index) {
                return instance.getOffsets(index);
            }

            public Builder setOffsets(final int index, final int value) {
                copyOnWrite();
                instance.setOffsets(index, value);
                return this;
            }

            public Builder addOffsets(final int value) {
                copyOnWrite();
                instance.addOffsets(value);
                return this;
            }

            public Builder addAllOffsets(final Iterable<? extends Integer> values) {
                copyOnWrite();
                instance.addAllOffsets(values);
                return this;
            }

            public Builder clearOffsets() {
                copyOnWrite();
                instance.clearOffsets();
                return this;
            }
        }
    }

    public interface PlatformInfoOrBuilder extends MessageLiteOrBuilder {

        @Override
        MessageLite getDefaultInstanceForType();

        String getType();

        ByteString getTypeBytes();

        String getVendor();

        ByteString getVendorBytes();

        String getDeviceModel();

        ByteString getDeviceModelBytes();

        @Override
        boolean isInitialized();
    }

    public interface BrowserOrBuilder extends MessageLiteOrBuilder {

        @Override
        MessageLite getDefaultInstanceForType();

        String getName();

        ByteString getNameBytes();

        String getVersion();

        ByteString getVersionBytes();

        @Override
        boolean isInitialized();
    }

    public interface CameraCheckOrBuilder extends MessageLiteOrBuilder {

        @Override
        MessageLite getDefaultInstanceForType();

        ByteString getPhoto();

        ByteString getControlPhoto();

        MetaInfo getMetaInfo();

        boolean hasMetaInfo();

        String getLandmarks();

        ByteString getLandmarksBytes();

        CameraCheck.Platform getPlatform();

        int getPlatformValue();

        FrontCheck getFrontCheck();

        boolean hasFrontCheck();

        CameraCheck.TakePhotoMethod getUsedTakePhotoMethod();

        int getUsedTakePhotoMethodValue();

        ByteString getRawPhoto();

        boolean hasRawPhoto();

        RawPhotoInfo getRawPhotoInfo();

        boolean hasRawPhotoInfo();

        long getTimestamp();

        @Override
        boolean isInitialized();
    }

    public interface EngineOrBuilder extends MessageLiteOrBuilder {

        @Override
        MessageLite getDefaultInstanceForType();

        String getName();

        ByteString getNameBytes();

        String getVersion();

        ByteString getVersionBytes();

        @Override
        boolean isInitialized();
    }

    public interface FrontCheckOrBuilder extends MessageLiteOrBuilder {

        @Override
        MessageLite getDefaultInstanceForType();

        boolean getNotNativeFunction();

        boolean getOverrideToString();

        boolean getPrototypeInconsistencies();

        boolean getOverrideFunctionName();

        boolean getImmutableStreamId();

        boolean getTooManyVideoElements();

        boolean getOpenConsole();

        boolean getModuleIntegrity();

        boolean getOverrideVideoSrc();

        boolean getListenerInconsistencies();

        boolean getRootedDevice();

        @Override
        boolean isInitialized();
    }

    public interface MetaInfoOrBuilder extends MessageLiteOrBuilder {

        @Override
        MessageLite getDefaultInstanceForType();

        int getWidth();

        int getHeight();

        String getUsedCamera();

        ByteString getUsedCameraBytes();

        boolean hasBrowser();

        Browser getBrowser();

        boolean hasEngine();

        Engine getEngine();

        boolean hasOs();

        Os getOs();

        boolean hasPlatform();

        PlatformInfo getPlatform();

        List<String> getCamerasOnDeviceList();

        int getCamerasOnDeviceCount();

        String getCamerasOnDevice(int index);

        ByteString getCamerasOnDeviceBytes(int index);

        int getInitializationTime();

        @Override
        boolean isInitialized();
    }

    public interface OsOrBuilder extends MessageLiteOrBuilder {

        @Override
        MessageLite getDefaultInstanceForType();

        String getName();

        ByteString getNameBytes();

        String getVersion();

        ByteString getVersionBytes();

        String getVersionName();

        ByteString getVersionNameBytes();

        @Override
        boolean isInitialized();
    }

    public interface RawPhotoInfoOrBuilder extends MessageLiteOrBuilder {

        @Override
        MessageLite getDefaultInstanceForType();

        String getPixelFormat();

        ByteString getPixelFormatBytes();

        int getLayouts();

        List<Integer> getOffsetsList();

        int getOffsetsCount();

        int getOffsets(int index);

        @Override
        boolean isInitialized();
    }
}
