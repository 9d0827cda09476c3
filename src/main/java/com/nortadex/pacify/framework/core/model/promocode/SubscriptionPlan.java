package com.nortadex.pacify.framework.core.model.promocode;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A plan the user can subscribe to, parsed from the server's plans array.
 */
public final class SubscriptionPlan implements Serializable {

    private final String id;
    private final String name;
    private final String description;
    private final double price;

    public SubscriptionPlan(String id, String name, String description, double price) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Every element must be an object with "id", "name" and "price"; "description" may be
     * missing. One bad element makes the whole call throw.
     */
    public static List<SubscriptionPlan> plansFromJsonArray(JsonArray json) {
        final List<SubscriptionPlan> plans = new ArrayList<>();
        for (JsonElement element : json) {
            final JsonObject plan = element.getAsJsonObject();
            final JsonElement description = plan.get("description");
            plans.add(new SubscriptionPlan(plan.get("id").getAsString(),
                    plan.get("name").getAsString(),
                    description == null || description.isJsonNull() ? "" : description.getAsString(),
                    plan.get("price").getAsDouble()));
        }
        return plans;
    }
}
