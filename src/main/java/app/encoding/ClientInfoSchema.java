/*
 * Encodes a ClientInfoMessage into a CodingContext as three named fields. Each FieldKey pairs a
 * field name with an unmodifiable map from FieldTag to its tag number, here 3, 4 and 5. encode
 * adds the keys in that order. Only languageOption is read from the message.
 */
package app.encoding;

import java.io.IOException;
import java.util.HashMap;

import maputil.MapFactory;
import maputil.MapWrappers;
import objectcoding.CodingContext;
import objectcoding.FieldKey;
import objectcoding.ObjectCoder;

public final class ClientInfoSchema implements ObjectCoder {
    public static final ClientInfoSchema INSTANCE = new ClientInfoSchema();
    public static final FieldKey LANGUAGE_OPTION;
    public static final FieldKey IS_USING_LEGACY_API;
    public static final FieldKey SDK_VERSION;

    static {
        HashMap map = MapFactory.singleton(FieldTag.class, new FieldTagImpl(3));
        LANGUAGE_OPTION = new FieldKey("languageOption", MapWrappers.unmodifiable(map));
        HashMap map1 = MapFactory.singleton(FieldTag.class, new FieldTagImpl(4));
        IS_USING_LEGACY_API = new FieldKey("isUsingLegacyApi", MapWrappers.unmodifiable(map1));
        HashMap map2 = MapFactory.singleton(FieldTag.class, new FieldTagImpl(5));
        SDK_VERSION = new FieldKey("sdkVersion", MapWrappers.unmodifiable(map2));
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ClientInfoMessage clientInfoMessage = (ClientInfoMessage) obj;
        CodingContext context = (CodingContext) obj2;
        context.add(LANGUAGE_OPTION, clientInfoMessage.languageOption);
        // This field and the next are added with a null value, whatever the message holds.
        context.add(IS_USING_LEGACY_API, null);
        context.add(SDK_VERSION, null);
    }
}
