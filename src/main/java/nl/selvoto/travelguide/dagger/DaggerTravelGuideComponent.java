/*
 * Wires the app's shared services into one component: the application, shared preferences, an HTTP
 * interceptor, the OkHttp client, Retrofit, the web service and several repositories. Builder
 * checks that both modules are set, the constructor calls initialize, and initialize builds each
 * provider from module factories and the providers they depend on. Providers wrapped in
 * DoubleCheck create their object on the first get() and return that same object afterwards within
 * this component. The preferences and interceptor providers are not wrapped, so their module
 * methods run on every request. Each accessor just calls get() on its provider.
 */
package nl.selvoto.travelguide.dagger;

import android.app.Application;
import android.content.SharedPreferences;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import nl.selvoto.travelguide.repositories.NotificationsRepository;
import nl.selvoto.travelguide.repositories.NotificationsRepository_Factory;
import nl.selvoto.travelguide.repositories.RecentSearchRepository;
import nl.selvoto.travelguide.repositories.RecentSearchRepository_Factory;
import nl.selvoto.travelguide.repositories.SavedRoutesRepository;
import nl.selvoto.travelguide.repositories.SavedRoutesRepository_Factory;
import nl.selvoto.travelguide.repositories.StoredItinerariesRepository;
import nl.selvoto.travelguide.repositories.StoredItinerariesRepository_Factory;
import nl.selvoto.travelguide.search.SearchRepository;
import nl.selvoto.travelguide.search.SearchRepository_Factory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

//Auto-generated class, ignore this
//used to create the dependencyinjection logic for the whole application
public final class DaggerTravelGuideComponent implements TravelGuideComponent {
  public Provider<Application> providesApplicationProvider;

  public Provider<SharedPreferences> providesSharedPreferencesProvider;

  public Provider<WebService> providesWebServiceProvider;

  public Provider<OkHttpClient> provideOkHttpClient$Travelguide_releaseProvider;

  public Provider<Interceptor> provideInterceptorProvider;

  public Provider<Retrofit> provideRetrofitProvider;

  public Provider<SearchRepository> searchRepositoryProvider;

  public Provider<SavedRoutesRepository> savedRoutesRepositoryProvider;

  public Provider<NotificationsRepository> notificationsRepositoryProvider;

  public Provider<RecentSearchRepository> recentSearchRepositoryProvider;

  private DaggerTravelGuideComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  public final void initialize(final Builder builder) {

    this.providesApplicationProvider =
        DoubleCheck.provider(AppModule_ProvidesApplicationFactory.create(builder.appModule));

    // Not cached, so every get() calls the app module's method again; whether that returns the
    // same object is up to the module.
    this.providesSharedPreferencesProvider =
        AppModule_ProvidesSharedPreferencesFactory.create(builder.appModule);

    this.provideInterceptorProvider =
        NetworkModule_ProvideInterceptorFactory.create(builder.networkModule);

    // The chain runs from the application and interceptor to the OkHttp client, then Retrofit,
    // then the web service; each cached link is created once, on the first get() that reaches it.
    this.provideOkHttpClient$Travelguide_releaseProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideOkHttpClient$Travelguide_releaseFactory.create(
                builder.networkModule,
                providesApplicationProvider,
                provideInterceptorProvider));

    this.provideRetrofitProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideRetrofitFactory.create(
                builder.networkModule, provideOkHttpClient$Travelguide_releaseProvider));

    this.providesWebServiceProvider =
        DoubleCheck.provider(
            NetworkModule_ProvidesWebServiceFactory.create(
                builder.networkModule, provideRetrofitProvider));

    this.searchRepositoryProvider =
        DoubleCheck.provider(SearchRepository_Factory.create(providesWebServiceProvider));

    // This and the notifications repository both read preferences through the uncached provider
    // but share the one cached web service.
    this.savedRoutesRepositoryProvider =
        DoubleCheck.provider(
            SavedRoutesRepository_Factory.create(
                providesSharedPreferencesProvider, providesWebServiceProvider));

    this.notificationsRepositoryProvider =
        DoubleCheck.provider(
            NotificationsRepository_Factory.create(
                providesSharedPreferencesProvider, providesWebServiceProvider));

    // These two repositories take no dependencies.
    this.recentSearchRepositoryProvider =
        DoubleCheck.provider(RecentSearchRepository_Factory.create());

    this.storedItinerariesRepositoryProvider =
        DoubleCheck.provider(StoredItinerariesRepository_Factory.create());
  }

  @Override
  public Application application() {
    return providesApplicationProvider.get();
  }

  @Override
  public NotificationsRepository notificationRepository() {
    return notificationsRepositoryProvider.get();
  }

  @Override
  public StoredItinerariesRepository recentGooglePlacesRepository() {
    // Backed by the cached stored-itineraries provider, so every call returns the same instance.
    return storedItinerariesRepositoryProvider.get();
  }

  /**
   * Declared after its use in initialize, which Java allows for fields; it is assigned there like
   * the rest.
   */
  public Provider<StoredItinerariesRepository> storedItinerariesRepositoryProvider;

  @Override
  public RecentSearchRepository recentSearchRepository() {
    return recentSearchRepositoryProvider.get();
  }

  @Override
  public SavedRoutesRepository savedRoutesRepository() {
    return savedRoutesRepositoryProvider.get();
  }

  @Override
  public SearchRepository searchRepository() {
    return searchRepositoryProvider.get();
  }

  @Override
  public SharedPreferences sharedPreferences() {
    return providesSharedPreferencesProvider.get();
  }

  @Override
  public WebService webService() {
    return providesWebServiceProvider.get();
  }

  /**
   * Each module setter rejects null at once through Preconditions.checkNotNull, and build throws
   * IllegalStateException for a module that was never set, so initialize can rely on both being
   * present.
   */
  public static final class Builder {
    public AppModule appModule;

    public NetworkModule networkModule;

    private Builder() {}

    public TravelGuideComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (networkModule == null) {
        throw new IllegalStateException(NetworkModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerTravelGuideComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }
  }
}
