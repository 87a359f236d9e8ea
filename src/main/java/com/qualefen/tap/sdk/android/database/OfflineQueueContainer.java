package com.qualefen.tap.sdk.android.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * OfflineQueue Container.
 * 
 * <p>
 * This class will be used when sending offline data, which was stored in database,
 * to the server.
 * </p>
 */
public class OfflineQueueContainer {

    // Offline queue list.
    private List<OfflineQueue> queue = new ArrayList<OfflineQueue>();

    // @formatter:off
    /**
     * Split a list of OfflineQueue into OfflineQueueContainer instances.
     * 
     * <p>
     * A new container is started whenever the url or the User-Agent differs from
     * the previous entry, or when the current container has reached maxQueueSize.
     * </p>
     * 
     * <p>
     * for example, these OfflineQueues with maxQueueSize = 50:
     * <ul><li>
     *     url = 'http://server.example/controller/action/aaa'
     *     size = 60 records
     * </li><li>
     *     url = 'http://server.example/controller/action/bbb'
     *     size = 10 records
     * </li><li>
     *     url = 'http://server.example/controller/action/bbb'
     *     user-Agent = Virtual User-Agent
     *     size = 5 records
     * </li></ul>
     * </p>
     * 
     * <p>
     * will make four OfflineQueueContainer instances:
     * <ul><li>
     *     OfflineQueueContainer[0]:
     *     url = 'http://server.example/controller/action/aaa'
     *     size = 50 records
     * </li><li>
     *     OfflineQueueContainer[1]:
     *     url = 'http://server.example/controller/action/aaa'
     *     size = 10 records
     * </li><li>
     *     OfflineQueueContainer[2]:
     *     url = 'http://server.example/controller/action/bbb'
     *     size = 10 records
     * </li><li>
     *     OfflineQueueContainer[3]:
     *     url = 'http://server.example/controller/action/bbb'
     *     user-Agent = Virtual User-Agent
     *     size = 5 records
     * </li></ul>
     * </p>
     * 
     * @param queueList List of OfflineQueue
     * @param maxQueueSize maximum number of OfflineQueue in one container
     * @return list of OfflineQueueContainer
     */
    public static List<OfflineQueueContainer> convertToContainer(List<OfflineQueue>
            queueList, int maxQueueSize){
        
        // An empty list gives an empty result, not one empty container.
        Iterator<OfflineQueue> iter = queueList.iterator();
        List<OfflineQueueContainer> retList = new ArrayList<OfflineQueueContainer>();
        OfflineQueueContainer container = new OfflineQueueContainer();
        String prevUrl = null;
        String prevUA = null;

        while (iter.hasNext()) {
            OfflineQueue queue = iter.next();

            // prevUrl and prevUA stay null only before the first entry, so the first entry never
            // starts a new container.
            if ((prevUrl != null && prevUA != null
                    && (! prevUrl.equals(queue.getUrl())
                            || ! prevUA.equals(queue.getUserAgent())))
                    || container.size() >= maxQueueSize){
                // swap a OfflineQueueContainer instance
                retList.add(container);
                container = new OfflineQueueContainer();
            }

            prevUrl = queue.getUrl();
            prevUA = queue.getUserAgent();
            container.add(queue);
        }

        // The last container is appended only if it received entries.
        if (container.hasQueue()){
            // add last container
            retList.add(container);
        }

        return retList;
    }
    // @formatter:on
    
    /**
     * add OfflineQueue
     * 
     * <p>
     * user can add only OfflineQueue which has the same req-url and same User-Agent
     * string of those which first added to this instance.
     * </p>
     * 
     * <p>
     * so user should prepare OfflineQueueContainer instance before adding several
     * OfflineQueue instances.
     * </p>
     * 
     * @param oq OfflineQueue instance
     */
    public void add(OfflineQueue oq) {
        // validate the entry
        if (! this.hasQueue()
                ||
                (this.queue.get(0).getUrl().equals(oq.getUrl())
                    &&
                 this.queue.get(0).getUserAgent().equals(oq.getUserAgent()))) {
            
            // add to list
            queue.add(oq);
        }
    }

    /**
     * Each entry is deleted in its own transaction. Earlier deletions stay if a later one fails.
     */
    public void delete(DatabaseHelper db) {
        Iterator<OfflineQueue> it = this.queue.iterator();
        while (it.hasNext()){
            it.next().delete(db);
        }

        return;
    }

    /**
     * translate queue-list to json string format
     * 
     * @return json string contains all jsons, like "[xxx,yyy,zzz]"
     */
    public String getJson() {
        // This guard also keeps the trailing-comma trim below from running on an empty buffer.
        if (!this.hasQueue()) {
            return "[]";
        }

        // create data json. the format of that must be in form like below.
        // e.g. '[{"a":2},{"b":3}]'
        StringBuffer tmp = new StringBuffer();
        Iterator<OfflineQueue> iter = this.queue.iterator();
        while (iter.hasNext()) {
            OfflineQueue oq = iter.next();
            // Entries are joined as raw text and never parsed, e.g. {"a":2} and {"b":3} give
            // [{"a":2},{"b":3}].
            tmp.append(oq.getJson());
            tmp.append(",");
        }

        // there is a comma at the end.
        return "[" + tmp.substring(0, tmp.length() - 1) + "]";
    }

    /** return req-url of this queue */
    public String getUrl() {
        // Null for an empty container. Otherwise the first entry's url, which add keeps equal for
        // every entry.
        return this.hasQueue() ? this.queue.get(0).getUrl() : null;
    }

    /** return User-Agent of the first element */
    public String getUserAgent() {
        return this.hasQueue() ? this.queue.get(0).getUserAgent() : null;
    }

    /**
     * whether the queue have contents
     * 
     * @return true if this instance has OfflineQueue, false otherwise
     */
    public boolean hasQueue() {
        return this.size() > 0;
    }

    public int size() {
        return this.queue.size();
    }

}
