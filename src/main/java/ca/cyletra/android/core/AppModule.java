package ca.cyletra.android.core;

import javax.inject.Singleton;

import ca.braretec.mob.androidfx.application.contracts.ApplicationInterface;
import ca.braretec.mob.androidfx.device.info.DeviceDynamicInfo;
import ca.braretec.mob.mediafx.client.contracts.ValidationMediaApiServiceInterface;
import ca.braretec.mob.mediafx.client.implementations.ValidationMediaApiService;
import ca.braretec.mob.mediafx.serialization.gen.GenericStaticDeserializer;

// Single-type imports: on Java 9+ a wildcard import of dagger would leave Module ambiguous with
// java.lang.Module.
import dagger.Module;
import dagger.Provides;

/**
 * The app's services for its service locator.
 */
@Module(injects = ValidationMediaApiServiceInterface.class)
public class AppModule {

    private final ApplicationInterface mApplication;

    public AppModule(ApplicationInterface application) {
        mApplication = application;
    }

    /**
     * The validation-media API, configured by the app's "validationmediaapiconfiguration".
     */
    @Provides
    @Singleton
    ValidationMediaApiServiceInterface provideValidationMediaApiService() {
        ValidationMediaApiService service = new ValidationMediaApiService(
                mApplication.getConfig("validationmediaapiconfiguration"),
                new GenericStaticDeserializer(),
                new DeviceDynamicInfo(mApplication.getContextProvider().getScopeContext()));
        service.initialize();
        return service;
    }
}
