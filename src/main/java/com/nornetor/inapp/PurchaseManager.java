package com.nornetor.inapp;

import com.nornetor.arrays.ObjectArray;
import com.nornetor.engine.core.GameEngine;
import com.nornetor.engine.core.PersistentState;
import com.nornetor.engine.core.StateCondition;
import com.nornetor.d.flags.FlagRange;
import com.nornetor.d.listeners.Disposable;
import com.nornetor.d.listeners.IntListener;
import com.nornetor.d.log.Logger;
import com.nornetor.d.pool.ObjectPool;
import com.nornetor.d.pool.PoolCallback;
import com.nornetor.d.pool.Poolable;
import com.nornetor.d.properties.PropertyOwner;
import com.nornetor.d.properties.PropertySet;
import com.nornetor.d.resource.ResourceBank;
import com.nornetor.d.resource.ResourceUtil;
import com.nornetor.d.resource.path.PathUtil;
import com.nornetor.engine.persist.Persistable;
import com.nornetor.d.text.StringUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
    Responsible for product purchases and maintaining purchase
    state for a {@link ProductStore}.  The state can be persisted
    using <code>writeTo()</code> and <code>readFrom()</code>.
 */
public abstract class PurchaseManager implements Persistable, PoolCallback, Disposable, IntListener, PropertyOwner {
    /**
     * Private key for this manager's saved record; queryRestore and sendRestoreRequest both use it
     * with the same arguments, so the save and the load address the same record.
     */
    private static final String requestKey = PathUtil.resolvePath(
                                        "dpsf",
                                        "grab", null);
    private static final String KEY_RESTORE_PURCHASES_ENABLED           = "RESTORE_PURCHASES_ENABLED",
                                KEY_ENTER_PURCHASE_CODE_ENABLED         = "ENTER_PURCHASE_CODE_ENABLED",
                                KEY_ENTER_CONSUMABLES_ENABLED           = "ENTER_CONSUMABLES_ENABLED",
                                KEY_VISIBLE                             = "VISIBLE";
    private final GameEngine store;
    private final ProductStore productTable;
    private final ObjectPool eventQueue;
    private int requestedFlags, completedFlags, pendingFlags;
    private boolean restoreChecked;
    private boolean pendingRestore;
    private final PropertySet settings  = new PropertySet(8);
    // -1 until start() is called
    private int state = -1;

    // listeners
    private final ObjectArray listeners = new ObjectArray(2, 2);
    
    // transaction table and next local transaction id
    private ObjectArray transactions = new ObjectArray(16, 32);
    private int nextTransactionId = 1000;
    
    // Pending transaction information
    private ObjectArray pendingRecords = new ObjectArray(8, 16);
    private ObjectArray pendingTokens = new ObjectArray(8, 16);
    private final FlagRange messageBuffer = new FlagRange(1, 2048);
    
    /**
     * Construct a <code>PurchaseManager</code> associated with the given
     * engine and {@link ProductStore}.
     * <p>
     * Note that PurchaseManager implements {@link PropertyOwner},
     * so <code>getProperties()</code> can be used to customize
     * runtime settings.
     * </p>
     *
     * @param r an engine
     * @param productTable an in-app items set
     */
    public PurchaseManager(GameEngine r, ProductStore productTable) {
        this.store = r;
        // The table is loaded before any lookup through it.
        productTable.load();
        this.productTable = productTable;
        eventQueue = new ObjectPool(32);
        eventQueue.setCallback(this);
        // Runs during construction, so a subclass override sees its own fields uninitialized.
        initConfig(settings);
    }
    
    public void start() {
        bindCatalog(productTable);
        onCatalogLoaded(productTable);
        setState(2);
        // True when the saved record loaded. It then keeps restore (flag 2) out of later automatic
        // requests.
        restoreChecked = queryRestore();
    }
    
    protected void setState(int state) {
        this.state = state;
    }
    
    public final int getState() {
        return state;
    }
    
    public final boolean isActive() {
        // -1 means start was not called yet; 4 is set when a result event carries code 3.
        int state = this.state;
        return state != -1 &&
               state != 4;
    }
    
    protected final PersistentState getPurchaseContext() {
        return getStore().getBaseScene().getController();
    }
    
    protected final GameEngine getStore() {
        return store;
    }
    
    /**
     * Retrieves the {@link ProductStore} general product
     * container configured for this <code>PurchaseManager</code>
     *
     * @return the store's product table
     */
    public final ProductStore getProductTable()    {
        return productTable;
    }
        
    /**
     *
     * @param pl
     * @return true If the platform supports this priceList
     */
    boolean processRequest(Price pl) {
        if (pl.isNative() &&
            getState() != 2) return false;
        return getProductTable().findOffer(
            pl.getName()).isAvailable(pl, this);
    }
    
    /**
     * Determines if a purchase can be completed for the priceList associated
     * with a particular product, where the price is specified at the given
     * ordinal priceIndex of the priceList within the product.
     *
     * <p>The purchase request may or may not be completed using a native service.
     * </p>
     *
     * @param p an in-app item
     * @param priceIndex
     * @return true If the platform's processRequest method is appropriate
     */
    public final boolean processItemAt(Product p, int priceIndex) {
        if (p.appliesTo(getPurchaseContext())) {
            return processRequest(p.getPriceAt(priceIndex));
        }
        return false;
    }

    /**
     * Determines if a purchase can be completed for any price associated
     * with a particular product.
     *
     * <p>The purchase request may or may not be completed using a native service.
     * </p>
     *
     * @param product an in-app item
     * @return true If the platform's processRequest method is appropriate
     */
    public final boolean processItems(Product product) {
        if (product.appliesTo(getPurchaseContext())) {
            int count = product.getPriceCount();
            for (int v = 0; v < count; v ++) {
                if (processRequest(product.getPriceAt(v))) return true;
            }
        }
        return false;
    }

    /**
     * Asks the offer of the price at the given <i>ordinal</i> index
     * of the product whether it can be shown.
     *
     * @param p the in-app item
     * @param priceIndex
     */
    public final boolean consumeItem(Product p, int priceIndex) {
        Price priceList = p.getPriceAt(priceIndex);
        return getProductTable().findOffer(
            priceList.getName()).canShow(priceList, this);
    }

    /**
     *
     * @param product
     * @param pl
     * @return true if the offer held enough units for the price
     */
    protected boolean tryPurchase(Product product, Price pl) {
        final UnitOffer signal = (UnitOffer)getProductTable().findOffer(pl.getName());
        // spend the offer's units when enough are held
        if (signal != null) {
            int unitCost = pl.getTier();
            if (signal.getUnits() >= unitCost) {
                // Units are spent first, then a local result 0 transaction is posted, so this
                // purchase goes through handleRecord like a market one.
                signal.trySpendUnits(this, unitCost);
                // post ourselves a transaction to complete the operation
                postTransaction(product, 0, System.currentTimeMillis(), newTransactionId(), null);
                return true;
            }
        }
        return false;
    }

    /**
     * Request purchase of the priceList associated with the given product, where
     * the priceIndex is the ordinal position of the price item among
     * the product's related priceLists.
     *
     * @param product an in-app item
     * @param priceIndex the ordinal price index
     * @return true If the purchase request was accepted
     */
    public final boolean purchaseItem(Product product, int priceIndex) {
        final Price price = product.getPriceAt(priceIndex);
        // Native prices need state 2, the state set by start and by a status 0 event.
        if (price.isNative() && state != 2)
            return false;
        // Status 1 is set before the offer runs so the offer sees the purchase in progress. It
        // goes back to 0 if the offer refuses.
        product.setState(1);
        boolean purchased =
                getProductTable().findOffer(price.getName()).canPurchase(product, price, this);
        if (!purchased) {
            product.setState(0);
        }
        return purchased;
    }

    protected void initConfig(PropertySet props) {
        props.setBoolean(KEY_RESTORE_PURCHASES_ENABLED, true);
        props.setBoolean(KEY_ENTER_PURCHASE_CODE_ENABLED, false);
        props.setBoolean(KEY_ENTER_CONSUMABLES_ENABLED, false);
        props.setBoolean(KEY_VISIBLE, true);
    }

    @Override
    public final PropertySet getProperties() {
        return settings;
    }
    
    /**
     * Returns the product table's value while this manager is
     * active, otherwise 0.
     */
    public final int getItemCount() {
        if (isActive()) {
            return productTable.getRevision();
        }
        return 0;
    }

    /**
     * Clears both completion masks, so a new begin drops progress from an earlier request. Flag 2
     * resyncs transactions before onFlags runs.
     */
    public final void begin(int reqType) {
        requestedFlags = reqType;
        completedFlags = 0;
        pendingFlags = 0;
        setState(1);
        if ((reqType & 2) != 0) {
            updateTransactions(true);
        }
        onFlags(reqType);
    }
    
    protected final int getRequestedFlags() {
        return requestedFlags;
    }

    /**
     * reqType 0 marks the bits completed, anything else marks them pending. Once their union
     * equals the requested mask exactly, one status is posted: 6 if any bit was pending, else 0.
     * Example: begin(3), then addFlags(0,1) and addFlags(0,2), gives 3 == 3 and status 0.
     */
    protected final void addFlags(int reqType, int valid) {
        if (reqType == 0) {
            completedFlags |= valid;
        } else {
            pendingFlags |= valid;
        }
        if ((completedFlags|pendingFlags) == requestedFlags) {
            // fully completed
            if (pendingFlags != 0) {
                postStatus(6);
            } else {
                postStatus(0);
            }
        }
    }
    
    public final void restorePurchases() {
        begin(2); 
    }
    
    /**
     * The loop runs backwards so take(t) never shifts an unvisited index. With check false every
     * record is dropped.
     */
    private void updateTransactions(boolean check) {
        // Scan our transactions and sync locally
        productTable.resetProducts(check);
        // Drop all transactions, or only those of owned products when checking
        for (int t = transactions.getSize()-1; t >= 0; t--) {
            TransactionRecord transaction = (TransactionRecord)transactions.elementAt(t);
            Product item = productTable.findProduct(transaction.getSku());
            if (!check || item.isOwned()) {
                transactions.take(t);
            }
        }
    }
    
    protected final void postResult(int value) {
        PurchaseEvent event = new PurchaseEvent();
        event.init(0, null, value, System.currentTimeMillis());
        enqueueEvent(event);
    }
    
    protected final void postTransaction(Product item, int result, long marketTime, String transactionId, Object payload) {
        PurchaseEvent event = new PurchaseEvent();
        event.init(3, item, result, marketTime);
        // A record is attached only when there is an id and the result is 0 or 2. Without one,
        // onRecycle just resets the product status to 0.
        if (transactionId != null && (result == 0 || result == 2)) {
            TransactionRecord transaction = new TransactionRecord(transactionId, result, marketTime, item.getProductId());
            event.setHandler(transaction, payload);
        }
        enqueueEvent(event);
    }
    
    protected final void postItem(Product item, int result) {
        postTransaction(item, result, System.currentTimeMillis(), null, null);
    }
    
    private void postStatus(int value) {
        PurchaseEvent event = new PurchaseEvent();
        event.init(2, null, value, System.currentTimeMillis());
        enqueueEvent(event);
    }
    
    /**
     * The pool's callback is this manager, so listeners see events from onRecycle, not at posting
     * time.
     */
    private void enqueueEvent(PurchaseEvent event) {
        eventQueue.release(event);
    }
    
    protected void setPendingRestore(boolean value) {
        pendingRestore = value;
    }
    
    @Override
    public void transformFromIndex(int s) {
        // dispatch pending events
        eventQueue.drain();
        // once the session is ready, save the state and flush pending records
        if (pendingRestore && getStore().getBaseScene().isReady()) {
            sendRestoreRequest();
            flushPending();
            setPendingRestore(false);
        }
    }
    
    @Override
    public void onRecycle(Poolable obj) {
        final PurchaseEvent event = (PurchaseEvent)obj;
        switch (obj.index) {
            case 3:
                int result = event.resultCode;
                // if the item was queued, the product status must be
                // properly updated
                if (event.handler != null) {
                    handleRecord(event.handler, event.payload, event.product);
                } else {
                    // Reset the status for the item
                    event.product.setState(0);
                }
                // save the state on the next update
                setPendingRestore(true);
                break;
            // Status 0 makes the manager usable (state 2). Any other status, including 6 from
            // pending flags, gives state 3.
            case 2:
                if (event.resultCode == 0) {
                    setState(2);
                } else {
                    setState(3);
                }
                break;
            case 0:
                switch (event.resultCode) {
                    case 0:
                        // Active: request again, adding flag 2 to restore purchases
                        begin(restoreChecked || !
                            getProperties().getBoolean(KEY_RESTORE_PURCHASES_ENABLED) ?
                            1 :
                            3);
                        break;
                    case 3:
                        // State 4 makes isActive false.
                        setState(4);
                        break;
                    case 6:
                        setState(3);
                        break;
                }
                break;
        }
        notifyListeners(event);
    }
    
    public void addListener(PurchaseListener iListener) {
        // Adding the same listener twice has no effect.
        if (!listeners.contains(iListener)) {
            listeners.add(iListener);
        }
    }
    
    public void removeListener(PurchaseListener iListener) {
        listeners.remove(iListener);
    }
    
    private void notifyListeners(PurchaseEvent event) {
        int count = listeners.getSize();
        for (int k = 0; k < count; k++) {
            ((PurchaseListener)listeners.elementAt(k)).onPurchaseEvent(event);
        }
    }
    
    /**
     * Only results 0 and 2 reach the transaction list. Units change only for flag 32 items; a flag
     * 32 purchase ends at status 0, any other purchase at status 2.
     */
    private void handleRecord(final TransactionRecord transaction, Object payload, final Product item) {
        int result = transaction.getPurchaseResult();
        switch (result) {
            case 0:
                if (addIfAbsent(transaction)) {
                    if (item.hasFlag(32)) {
                        applyDelta(result, item);
                        item.setState(0);
                    } else {
                        item.setState(2);
                    }
                    addPending(transaction, payload);
                }
                break;
            case 2:
                // clear pending state and invert the operation
                if (addIfAbsent(transaction)) {
                    if (item.hasFlag(32)) {
                        applyDelta(result, item);
                    }
                    item.setState(0);
                    addPending(transaction, payload);
                }
                break;
            case 1:
            default:
                // clear pending state
                item.setState(0);
        }
    }
    
    /**
     * Example for ordinal 5 and 3 held units. Result 0 adds 5 to purchased and held, giving 8
     * held. Otherwise held drops to max(3-5, 0) = 0 and purchased units are left as they are.
     */
    private void applyDelta(int result, Product item) {
        int count, heldUnits = item.getHeldUnits();
        StateCondition condition = item.getFilter();
        if (result == 0) {
            // adjust - add count
            count = item.getOrdinal();
            item.setPurchasedUnits(item.getPurchasedUnits()+count);
            item.setHeldUnits(heldUnits+count);
            if (condition != null) {
                condition.canLoad(getPurchaseContext());
            }
        } else {
            // remove the units from the active set
            count = -item.getOrdinal();
            heldUnits += count;
            item.setHeldUnits((heldUnits < 0) ? 0 : heldUnits);
        }
        // Apply the delta to corresponding categories
        if (item.hasFlag(2048)) {
            String xUnitTracker = item.getCategory();
            ((UnitOffer)getProductTable().findOffer(xUnitTracker)).removeUnits(this, count);
        }
    }
    
    private TransactionRecord findTransaction(TransactionRecord transaction) {
        // A stored record matches when both its id and its result match.
        final String key = transaction.getName();
        int result = transaction.getPurchaseResult();
        int count = transactions.getSize(), index = -1;
        TransactionRecord query;
        for (int k = 0; k < count; k++) {
            query = (TransactionRecord)transactions.elementAt(k);
            if (key.equals(query.getName()) && result == query.getPurchaseResult()) {
                index = k;
                break;
            }
        }
        return (index == -1) ? null : (TransactionRecord)transactions.elementAt(index);
    }
    
    private void addTransaction(TransactionRecord record) {
        transactions.add(record);
    }
    
    /**
     * Keeps replayed events from applying units twice. A record already stored changes nothing
     * here, not even the item's status.
     */
    private boolean addIfAbsent(TransactionRecord transaction) {
        if (findTransaction(transaction) == null) {
            addTransaction(transaction);
            return true;
        }
        return false;
    }
    
    /**
     * Returns "1000" first, then "1001", and so on. The counter is saved and restored with the
     * state.
     */
    protected final String newTransactionId() {
        return Integer.toString(nextTransactionId++);
    }
    
    private void addPending(final TransactionRecord record, Object payload) {
        // The lock on pendingRecords guards both lists, which stay aligned by index: record k goes
        // with token k.
        synchronized (pendingRecords) {
            pendingRecords.add(record);
            pendingTokens.add(payload);
        }
    }
    
    private void flushPending() {
        synchronized (pendingRecords) {
            if (pendingRecords.getSize() > 0) {
                // If canMerge refuses, the pending entries stay and are offered again with the
                // next save.
                if (canMerge(pendingRecords, pendingTokens)) {
                    pendingRecords.clear();
                    pendingTokens.clear();
                }
            }
        }
    }
    
    public boolean queryRestore() {
        ResourceBank bank = getStore().getResources();
        return ResourceUtil.loadRecord(this, bank, requestKey, 11, bank.getSize(), bank.getBasePath());
    }
    
    public boolean sendRestoreRequest() {
        ResourceBank bank = getStore().getResources();
        return ResourceUtil.saveRecord(this, bank, requestKey, 11, bank.getSize(), bank.getBasePath());
    }
    
    @Override
    public void writeState(DataOutput output) throws IOException {
        // Stream layout: this marker, a product section ended by an empty string, then one
        // PropertySet. readFrom rejects a stream whose first string differs.
        output.writeUTF("VALIDATE");
        PropertySet state = new PropertySet(32);
        int count = productTable.getProductCount();
        final ObjectArray purchasedFlags = new ObjectArray(count, 0);
        for (int v = 0; v < count; v ++) {
            Product product = productTable.getProduct(v);
            // A product is saved if it has flag 128 or at least one purchased unit, unless it has
            // flag 64. Its id joins PRODUCT_SKUS, e.g. ids p1 and p2 give "p1,p2".
            boolean qualifies = product.hasFlag(128) || product.getPurchasedUnits() > 0;
            // Persist the product if it is predefined or purchased
            if (qualifies && !product.hasFlag(64)) {
                product.saveState(state);
                purchasedFlags.add(product.getProductId());
            }
        }
        if (purchasedFlags.getSize() > 0) {
            state.set("PRODUCT_SKUS",
                  StringUtils.join(purchasedFlags, ','));
        }
        // An empty string ends the product section
        output.writeUTF("");
        state.setInt("TRANSACTION_ID_LOCAL_NEXT", nextTransactionId);
        count = transactions.getSize();
        if (count > 0) {
            // Persist each transaction and list their ids
            final String[] progressKeys = new String[count];
            for (int l = 0; l < count; l++) {
                final TransactionRecord transaction = (TransactionRecord)transactions.elementAt(l);
                transaction.writeTo(state);
                progressKeys[l] = transaction.getName();
            }
            state.set("TRANSACTION_IDS", StringUtils.join(progressKeys, ','));
        }
        count = productTable.getOfferCount();
        for (int o = 0; o < count; o ++) {
            productTable.getOffer(o).saveState(state);
        }
        state.writeState(output);
    }

    @Override
    public void readState(DataInput input) throws IOException {
        String delimiter = input.readUTF();
        if (!delimiter.equals("VALIDATE")) {
            throw new IOException("Record store corrupted!");
        }
        for (;;) {
            // Read product ids until an empty string
            String identifier = input.readUTF();
            if (identifier.equals("")) {
                break;
            }
            Product item = productTable.findProduct(identifier);
            if (item != null) {
                item.readState(input);
            }
        }
        // An IOException after the product section is swallowed, so whatever loaded before it
        // stays. A wrong marker still throws.
        try {
            // Scan the rest of the content
            PropertySet state = new PropertySet(32);
            state.readState(input);
            // Read the list of purchased item identifiers
            String identifier = state.getString("PRODUCT_SKUS");
            if (identifier != null) {
                // purchased item identifiers are stored as a comma delimited list of product ids
                String[] purchasedItems = StringUtils.split(identifier, ',', false);
                for (int k = 0; k < purchasedItems.length; k ++) {
                    // Read appropriate product information
                    identifier = purchasedItems[k];
                    Product item = productTable.findProduct(identifier);
                    if (item != null) {
                        item.loadState(state);
                        if (!item.isValid()) {
                            Logger.throwIllegalState("PurchaseManager", "fromStream", "Invalid prooduct: "+identifier);
                        }
                    }
                }
            }
            // Restore the next transaction ID
            nextTransactionId = state.getIntOr("TRANSACTION_ID_LOCAL_NEXT", nextTransactionId);
            // Read the transaction history
            identifier = state.getString("TRANSACTION_IDS");
            if (identifier != null) {
                String[] tokens = StringUtils.split(identifier, ',', false);
                for (int k = 0; k < tokens.length; k ++) {
                    identifier = tokens[k];
                    TransactionRecord record = new TransactionRecord();
                    record.readFrom(state, identifier);
                    if (record.isValid()) {
                        // Loaded records are appended to the current list, and records failing
                        // isValid are dropped.
                        transactions.add(record);
                    }
                }
            }
            int offerCount = productTable.getOfferCount();
            for (int o = 0; o < offerCount; o ++) {
                productTable.getOffer(o).loadState(state);
            }
        } catch (IOException e) {
            // Ignored
        }
    }
    
    @Override
    public void dispose() {}
    protected abstract void onFlags(int valid);
    protected void onCatalogLoaded(ProductStore productTable) {}
    protected boolean canMerge(ObjectArray records, ObjectArray payloads) {
        return true;
    }
    protected abstract boolean isSupported(Product p);
    public void onDestroy() {}
    public boolean needsRestore() {
        return false;
    }
    public void onBegin() {
    }
    public void onPause() {
    }
    public void onResume() {
    }
    public void onReset() {
    }
    protected final void bindCatalog(ProductStore catalog) {
        return;
    }
    



}
