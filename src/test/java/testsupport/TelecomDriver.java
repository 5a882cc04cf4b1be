/*
 * Drives the app's CallService as Telecom would in Robolectric tests. The constructor grants
 * permissions, sets up one SIM and creates the service. call builds framework Call objects whose
 * details and state live in their shadows, and add, remove and setState feed them to the service
 * and its callbacks. Every request the app makes on a call (answer, hold, ...) passes through a
 * proxy adapter into the shared requests list, which requests(prefix) filters. idle and
 * nextStarted drain the main looper so that posted work runs before a test checks its results.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.InCallAdapter;
import android.telecom.Phone;

import com.android.internal.telecom.IInCallAdapter;
import com.mivevo.CallerId.service.CallService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowCall;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays Telecom for the app's CallService: calls made with the framework's own (hidden)
 * constructor, whose in-call adapter records every request as "answerCall c1 0", "holdCall c1", ...
 */
public final class TelecomDriver {

    /**
     * Appended to by the proxy and read by tests; a copy-on-write list lets requests(prefix)
     * iterate while an entry is being added, without a ConcurrentModificationException.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final CallService service;
    private final InCallAdapter adapter;

    public TelecomDriver() {
        SystemProviders.register();
        // Granted before the service is created below, so checks the service makes while starting
        // already see these permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS, "com.android.alarm.permission.SET_ALARM");
        // Every IInCallAdapter method lands here as its name plus each argument's string form,
        // separated by spaces; a method with no arguments gets args null and records only its
        // name. Nothing is forwarded anywhere.
        IInCallAdapter recorder = (IInCallAdapter) Proxy.newProxyInstance(IInCallAdapter.class.getClassLoader(),
                new Class<?>[]{IInCallAdapter.class}, (proxy, method, args) -> {
                    StringBuilder s = new StringBuilder(method.getName());
                    for (Object a : args == null ? new Object[0] : args) s.append(' ').append(a);
                    requests.add(s.toString());
                    return null;
                });
        adapter = new InCallAdapter(recorder);
        // One SIM ("SIM1", no icon) carries every call.
        Telephony.oneSim();
        // create() runs the service's onCreate; the service is not bound.
        service = Robolectric.buildService(CallService.class).create().get();
    }

    /** A call in the given state; number null = withheld (no handle). */
    public Call call(String id, String number, int state) {
        // Built with the framework constructor so that Call methods such as answer or hold go
        // through the recording adapter and show up in requests.
        Call call = ReflectionHelpers.callConstructor(Call.class, from(Phone.class, null), from(String.class, id),
                from(InCallAdapter.class, adapter), from(String.class, "com.android.dialer"), from(int.class, 35));
        ShadowCall shadow = shadowOf(call);
        // The connect time is 90 seconds before now, so the call reads as already connected for
        // 1:30; the account is handle(1), the SIM that oneSim sets up.
        shadow.setDetails(CallDetailsBuilder.newBuilder()
                .setHandle(number == null ? null : Uri.parse("tel:" + number))
                .setState(state)
                .setAccountHandle(Telephony.handle(1))
                .setConnectTimeMillis(System.currentTimeMillis() - 90_000)
                .build());
        // The state is written both into the details and onto the shadow, so
        // getDetails().getState() and getState() agree.
        shadow.setState(state);
        return call;
    }

    /** Telecom adds the call to the service. */
    public Call add(String id, String number, int state) {
        return add(call(id, number, state));
    }

    public Call add(Call call) {
        // The call joins the service's call list before onCallAdded runs, so code in that callback
        // that reads the list already finds it.
        shadowOf(service).addCall(call);
        service.onCallAdded(call);
        return call;
    }

    /** Telecom reports a new state; the registered callback hears it at once. */
    public void setState(Call call, int state) {
        ShadowCall shadow = shadowOf(call);
        // Details are rebuilt from the current ones, so the handle, account and properties survive
        // and only the state changes; callbacks fire only after both stores hold the new state.
        shadow.setDetails(CallDetailsBuilder.newBuilder(call.getDetails()).setState(state).build());
        shadow.setState(state);
        shadow.triggerStateChanged(state);
    }

    public void setProperties(Call call, int properties) {
        // Only the details change and no callback fires, so the service sees the new properties
        // only when it next reads the call's details.
        shadowOf(call).setDetails(CallDetailsBuilder.newBuilder(call.getDetails()).setCallProperties(properties).build());
    }

    /** Makes conference legs children of a conference call (and conferenceable ones of a call). */
    public static void link(Call call, String listField, Call... others) {
        // listField names a private List field of Call, read by reflection; others are appended to
        // what it already holds, so linking twice adds duplicates.
        List<Call> list = ReflectionHelpers.getField(call, listField);
        list.addAll(Arrays.asList(others));
        // Marking the children as cached makes the framework hand back this list instead of
        // rebuilding it from child ids.
        if (listField.equals("mChildren")) ReflectionHelpers.setField(call, "mChildrenCached", true);
    }

    public void remove(Call call) {
        // Mirrors add: the call leaves the service's list before onCallRemoved runs.
        shadowOf(service).removeCall(call);
        service.onCallRemoved(call);
    }

    public List<String> requests(String prefix) {
        List<String> found = new ArrayList<>();
        // Keeps the recording order; for example, requests("holdCall") after a hold on c1 gives
        // ["holdCall c1"].
        for (String r : requests) if (r.startsWith(prefix)) found.add(r);
        return found;
    }

    public static Intent nextStarted() {
        // Posted work runs first, so an activity started from a Handler post is recorded;
        // getNextStartedActivity then consumes that intent and gives null when none is left.
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the worker threads' results have arrived. */
    public static void waitUntil(java.util.function.BooleanSupplier condition) {
        ContactsFixture.waitUntil(condition);
    }
}
