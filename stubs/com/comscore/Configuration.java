// Stand-in for comScore 5.x's com.comscore.Configuration (the served 6.x lacks the 5.x calls):
// keeps the publisher configurations it is given.
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public class Configuration {

    private final List<PublisherConfiguration> mClients = new ArrayList<>();

    public void addClient(PublisherConfiguration client) {
        mClients.add(client);
    }
}
