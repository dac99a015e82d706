// Stand-in for Play services' Api with its client builder, key and options (obfuscated name, unserved).
package api;

import android.content.Context;
import android.os.Looper;

import calls.ConnectionListener;
import clients.ClientConfig;

public final class ApiDescriptor<O> {
    public final String name;
    public final ClientBuilder builder;
    public final ClientTag tag;

    public ApiDescriptor(String name, ClientBuilder builder, ClientTag tag) {
        this.name = name;
        this.builder = builder;
        this.tag = tag;
    }

    /**
     * Declares no methods, unlike Play services' Api.Client, which declares connection calls such
     * as connect and disconnect.
     */
    public interface Client {
    }

    public static final class ClientTag<C> {
    }

    public abstract static class ClientBuilder {
        public abstract Client buildClient(Context context, Looper looper, ClientConfig config, Object options, ConnectionListener connected, ConnectionListener failed);
    }

    public interface Options {
        final class EmptyOptions implements Options {
        }
    }
}
