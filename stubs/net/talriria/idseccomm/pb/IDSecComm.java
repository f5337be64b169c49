// Stand-in for the talriria IDSecComm protocol classes (net.talriria.idseccomm.pb), a vendor
// library not served here: the message the encryptor sends, written as protoc-lite would for
//   message TransferMessage { bytes key = 1; bytes rawData = 2; }
// on the served protobuf-javalite runtime.
package net.talriria.idseccomm.pb;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class IDSecComm {
    private IDSecComm() {
    }

    public interface TransferMessageOrBuilder extends MessageLiteOrBuilder {
        ByteString getKey();

        ByteString getRawData();
    }

    public static final class TransferMessage extends GeneratedMessageLite<TransferMessage, TransferMessage.Builder>
            implements TransferMessageOrBuilder {
        public static final int KEY_FIELD_NUMBER = 1;
        public static final int RAWDATA_FIELD_NUMBER = 2;

        private static final TransferMessage DEFAULT_INSTANCE = new TransferMessage();
        private static volatile Parser<TransferMessage> PARSER;
        private ByteString key_ = ByteString.EMPTY;
        private ByteString rawData_ = ByteString.EMPTY;

        static {
            GeneratedMessageLite.registerDefaultInstance(TransferMessage.class, DEFAULT_INSTANCE);
        }

        private TransferMessage() {
        }

        @Override
        public ByteString getKey() {
            return key_;
        }

        private void setKey(ByteString value) {
            value.getClass();
            key_ = value;
        }

        @Override
        public ByteString getRawData() {
            return rawData_;
        }

        private void setRawData(ByteString value) {
            value.getClass();
            rawData_ = value;
        }

        public static TransferMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.createBuilder();
        }

        public static TransferMessage getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<TransferMessage> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }

        @Override
        protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
            switch (method) {
                case NEW_MUTABLE_INSTANCE:
                    return new TransferMessage();
                case NEW_BUILDER:
                    return new Builder();
                case BUILD_MESSAGE_INFO: {
                    Object[] objects = {"key_", "rawData_"};
                    // two fields, numbered 1 and 2, both proto3 bytes (field type 10)
                    String info = "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\n\u0002\n";
                    return newMessageInfo(DEFAULT_INSTANCE, info, objects);
                }
                case GET_DEFAULT_INSTANCE:
                    return DEFAULT_INSTANCE;
                case GET_PARSER: {
                    Parser<TransferMessage> parser = PARSER;
                    if (parser == null) {
                        synchronized (TransferMessage.class) {
                            parser = PARSER;
                            if (parser == null) {
                                PARSER = parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return parser;
                }
                case GET_MEMOIZED_IS_INITIALIZED:
                    return (byte) 1;
                case SET_MEMOIZED_IS_INITIALIZED:
                    return null;
                default:
                    throw new UnsupportedOperationException();
            }
        }

        public static final class Builder extends GeneratedMessageLite.Builder<TransferMessage, Builder>
                implements TransferMessageOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public ByteString getKey() {
                return instance.getKey();
            }

            public Builder setKey(ByteString value) {
                copyOnWrite();
                instance.setKey(value);
                return this;
            }

            @Override
            public ByteString getRawData() {
                return instance.getRawData();
            }

            public Builder setRawData(ByteString value) {
                copyOnWrite();
                instance.setRawData(value);
                return this;
            }
        }
    }
}
