/*
 * Lists failure reasons for transaction requests, and each constant returns a fixed label through
 * its own errorLabel override. Labels of the GOOGLE_BILLING constants spell Play Billing response
 * code names, such as USER_CANCELED or ITEM_ALREADY_OWNED.
 */
package com.selrivio.inappmarket.data.entity

enum class IAMTransactionRequestError {

    /**
     * Labels are fixed per constant and separate from name();
     * REWARD_AD_FAILED_TO_LOAD.errorLabel() gives "FailedToLoad", not the constant name.
     */
    REWARD_AD_FAILED_TO_LOAD {
        override fun errorLabel(): String {
        return "FailedToLoad"
        }
    },
    REWARD_AD_FAILED_TO_SHOW {
        override fun errorLabel(): String {
        return "FailedToShow"
        }
    },
    PRODUCT_ALREADY_PURCHASED {
        override fun errorLabel(): String {
        return "AlreadyPurchased"
        }
    },
    UNSUPPORTED_CURRENCY {
        override fun errorLabel(): String {
        return "UnSupportedCurrency"
        }
    },
    /**
     * The label keeps the _BC suffix as written, so code matching on labels must use this exact
     * string.
     */
    FAILED_TO_CONNECT_WITH_BILLING_CLIENT {
        override fun errorLabel(): String {
        return "FailedToConnect_BC"
        }
    },
    PRODUCT_NOT_AVAILABLE {
        override fun errorLabel(): String {
        return "ProductNotAvailable"
        }
    },
    INSUFFICIENT_BALANCE {
        override fun errorLabel(): String {
        return "InsufficientBalance"
        }
    },
    /**
     * UNKNOWN_ERROR and GOOGLE_BILLING_UNKNOWN_ERROR are distinct constants, and their labels
     * differ too ("UnKnownError" vs "UNKNOWN_ERROR").
     */
    UNKNOWN_ERROR {
        override fun errorLabel(): String {
        return "UnKnownError"
        }
    },
    WALLET_UPDATE_ERROR {
        override fun errorLabel(): String {
        return "WalletUpdateError"
        }
    },
    GOOGLE_BILLING_FEATURE_NOT_SUPPORTED {
        override fun errorLabel(): String {
        return "FEATURE_NOT_SUPPORTED"
        }
    },
    GOOGLE_BILLING_SERVICE_DISCONNECTED {
        override fun errorLabel(): String {
        return "SERVICE_DISCONNECTED"
        }
    },
    GOOGLE_BILLING_USER_CANCELED {
        override fun errorLabel(): String {
        return "USER_CANCELED"
        }
    },
    GOOGLE_BILLING_SERVICE_UNAVAILABLE {
        override fun errorLabel(): String {
        return "SERVICE_UNAVAILABLE"
        }
    },
    GOOGLE_BILLING_BILLING_UNAVAILABLE {
        override fun errorLabel(): String {
        return "BILLING_UNAVAILABLE"
        }
    },
    GOOGLE_BILLING_ITEM_UNAVAILABLE {
        override fun errorLabel(): String {
        return "ITEM_UNAVAILABLE"
        }
    },
    GOOGLE_BILLING_DEVELOPER_ERROR {
        override fun errorLabel(): String {
        return "DEVELOPER_ERROR"
        }
    },
    /**
     * Its label is the bare "ERROR", which matches no other constant's label.
     */
    GOOGLE_BILLING_COMMON_ERROR {
        override fun errorLabel(): String {
        return "ERROR"
        }
    },
    GOOGLE_BILLING_ITEM_ALREADY_OWNED {
        override fun errorLabel(): String {
        return "ITEM_ALREADY_OWNED"
        }
    },
    GOOGLE_BILLING_ITEM_NOT_OWNED {
        override fun errorLabel(): String {
        return "ITEM_NOT_OWNED"
        }
    },
    GOOGLE_BILLING_NETWORK_ERROR {
        override fun errorLabel(): String {
        return "NETWORK_ERROR"
        }
    },
    /**
     * Represents a success result alongside the errors, so callers that check for failure must
     * test for this constant explicitly.
     */
    GOOGLE_BILLING_RESULT_OK {
        override fun errorLabel(): String {
        return ""
        }
    },
    GOOGLE_BILLING_UNKNOWN_ERROR {
        override fun errorLabel(): String {
        return "UNKNOWN_ERROR"
        }
    };

    /**
     * Every constant must override this, so a constant added without a body fails to compile.
     */
    abstract fun errorLabel(): String

}
