/*
 * Keeps payment sessions in a two-level map, first by provider name, then by product id. It writes
 * the whole map through the file storage after each change. Each instance touches only the inner
 * map of its own provider, while other providers' entries are loaded and saved untouched. load
 * should run first: before it the map is empty, and a later load replaces anything added in
 * between.
 */
package com.soldelin.core.frontend.payment.storage;

import com.google.gson.reflect.TypeToken;
import com.soldelin.core.frontend.payment.LocalLogger;
import com.soldelin.core.frontend.payment.data.PaymentPurchase;
import com.soldelin.core.frontend.payment.data.PaymentSession;
import com.soldelin.core.frontend.payment.data.PendingPurchase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sessions by provider name and product id, written to the file storage on every change.
 */
public class SessionsCache implements SessionStorage {
    private static final LocalLogger logger = new LocalLogger("SessionsCache");

    private final IFileStorage fileStorage;
    private final String providerName;
    /**
     * Not final, because load swaps in the stored map. A product id holds one session, so a second
     * add for the same product replaces the first.
     */
    private Map<String, Map<String, PaymentSession>> sessionsByProvider = new HashMap<>();

    public SessionsCache(IFileStorage fileStorage, String providerName) {
        this.fileStorage = fileStorage;
        this.providerName = providerName;
    }

    @Override
    public void load() {
        try {
            Map<String, Map<String, PaymentSession>> stored =
                    fileStorage.load(new TypeToken<Map<String, Map<String, PaymentSession>>>() {}.getType());
            sessionsByProvider = stored != null ? stored : new HashMap<>();
        } catch (IOException | RuntimeException e) {
            logger.error("load - stored sessions could not be read", e);
            sessionsByProvider = new HashMap<>();
        }
    }

    @Override
    public void add(PaymentPurchase purchase) {
        sessions().put(purchase.getProductIdentifier(), purchase.session);
        save();
    }

    @Override
    public PaymentSession read(PendingPurchase purchase) {
        return sessions().get(purchase.getProductIdentifier());
    }

    @Override
    public void remove(PaymentPurchase purchase) {
        // Writes to the file only when an entry was actually removed.
        if (sessions().remove(purchase.getProductIdentifier()) != null) {
            save();
        }
    }

    @Override
    public List<PaymentSession> removeOutdated(List<PendingPurchase> pendingPurchases) {
        // Example: sessions stored for p1 and p2 with a pending purchase only for p2. p1's session
        // is removed and returned, and the file is saved once. An empty pending list removes every
        // session of this provider.
        final Set<String> pendingProducts = new HashSet<>();
        for (PendingPurchase pendingPurchase : pendingPurchases) {
            pendingProducts.add(pendingPurchase.getProductIdentifier());
        }
        final List<PaymentSession> outdated = new ArrayList<>();
        final Iterator<Map.Entry<String, PaymentSession>> entries = sessions().entrySet().iterator();
        while (entries.hasNext()) {
            final Map.Entry<String, PaymentSession> entry = entries.next();
            if (!pendingProducts.contains(entry.getKey())) {
                outdated.add(entry.getValue());
                entries.remove();
            }
        }
        if (!outdated.isEmpty()) {
            save();
        }
        return outdated;
    }

    private Map<String, PaymentSession> sessions() {
        // Creates this provider's inner map on first access. A new, empty map reaches the file
        // only with the next save.
        return sessionsByProvider.computeIfAbsent(providerName, name -> new HashMap<>());
    }

    private void save() {
        try {
            fileStorage.save(sessionsByProvider);
        } catch (IOException e) {
            // Write errors are only logged. The in-memory change stays, so memory and file can
            // differ until a later save succeeds.
            logger.error("save - sessions could not be written", e);
        }
    }
}
