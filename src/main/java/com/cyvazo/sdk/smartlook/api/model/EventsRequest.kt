/*
 * Wraps a mutable list of analytics events as one request body.
 */
package com.cyvazo.sdk.smartlook.api.model

import com.cyvazo.sdk.smartlook.analytics.event.Event

internal data class EventsRequest(var events: ArrayList<Event>)
