/*
 * Carries no data and is posted once a purchase check has finished.
 */
package com.brarilia.optimizer.iab.model

import com.brarilia.common.GSONModel

class CheckPurchasesDoneEvent: GSONModel
