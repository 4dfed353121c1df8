/*
 * Registers an RMI licensing-service provider for the floating-license server named in the
 * launcher config, and creates services that merge the provider's base attributes with per-call
 * extras. registerProvider keeps the first listed server config in a static field; a later call
 * whose config lists no servers leaves that field as it was and registers the earlier server
 * again.
 */
package com.welvitro.ready.license.protection.floating;

import com.jp.protection.pub.launch.LicensingServerConnectionConfig;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.rmi.RemoteLicensingService;
import com.jp.protection.pub.pro.lserver.rmi.RmiLicensingServiceProvider;

import dev.util.StringUtils;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

public class ReadyRmiLicensingServiceProvider extends RmiLicensingServiceProvider {


    /**
     * Shared by all launchers in the process; overwritten only when a config lists licensing
     * servers.
     */
    private static LicensingServerConnectionConfig connectionConfig;

    public static void registerProvider(ProtectionLauncherConfig protectionLauncherConfig) {

        LicensingServerConnectionConfig[] licensingServerConnectionConfigs =
                protectionLauncherConfig.getLicensingServerConnectionConfigs();
        if (licensingServerConnectionConfigs != null) {
            // Only the first listed server is used.
            connectionConfig = licensingServerConnectionConfigs[0];
        }

        // Nothing is registered until some config has supplied a server.
        if (connectionConfig == null) {
            return;
        }

        String instanceName = connectionConfig.getName();
        LicensingServiceProviderFactory.getInstance().registerProvider(
                instanceName,
                ReadyRmiLicensingServiceProvider.class,
                connectionConfig.getAddress(), connectionConfig.getLogin(),
                connectionConfig.getPassword(), connectionConfig.isDefault()
        );
    }

    /**
     * Wraps the base service together with the server address it was created for; getLicense
     * passes straight through to the base class.
     */
    public static class ReadyLicensingServiceImpl extends LicensingServiceImpl {

        private String address;

        public ReadyLicensingServiceImpl(String address, RemoteLicensingService remoteLicensingService) {
            super(remoteLicensingService);
            this.address = address;
        }

        @Override
        public LicensingServiceResult.LicenseResult getLicense(LicenseData.Request request, Map attributes) {
            return super.getLicense(request, attributes);
        }
    }

    @Override
    protected LicensingService createLicensingServiceImpl(Map extraAttributes) {
        try {
            if (StringUtils.noValue(fAddress)) {
                throw new IllegalStateException("Licensing Server address is not specified");
            }

            Map allAttributes = new HashMap();
            allAttributes.putAll(fAttributes);
            if (extraAttributes != null) {
                allAttributes.putAll(extraAttributes);
            }

            return new ReadyLicensingServiceImpl(fAddress, getRemoteLicensingServer().createLicensingService(allAttributes));
        } catch (RemoteException e) {
            throw new RuntimeException("Failed to create RMI service for floating license server.", e);
        }
    }
}
