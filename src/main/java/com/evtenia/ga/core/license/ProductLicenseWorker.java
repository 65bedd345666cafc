/*
 * Answers licensing questions about the current product license: whether a product feature is
 * granted, how many units of a license feature are allowed, what restrictions apply to a few task
 * types, and whether the license as a whole is usable. It also builds a display bean describing
 * the license. Every method is static, and the overloads without a License parameter read the
 * current license from the GoAnywhereLicense singleton accessor and delegate. Most checks share
 * one gate: a null license, an operation mode of NONE, or an expired license means nothing is
 * granted. Past that gate, a license feature counts when it is present and
 * LicenseAPI.isFeatureExpired reports it unexpired.
 */
package com.evtenia.ga.core.license;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.license.ProductFeature;
import com.evtenia.ga.ui.core.license.LicenseUtilities;
import com.evtenia.license.gen2.Feature;
import com.evtenia.license.gen2.FeatureType;
import com.evtenia.license.gen2.License;
import com.evtenia.license.gen2.LicenseAPI;
import com.evtenia.license.gen2.LicenseException;
import com.evtenia.license.gen2.LicenseOperationMode;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless holder of static license queries; the logger below is its only field, and no instance
 * data is kept between calls.
 */
public class ProductLicenseWorker {

    /**
     * Used by the catch blocks that swallow unexpected errors and return a default answer (false,
     * 0 or partially filled restrictions) instead of propagating.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ProductLicenseWorker.class);

    /**
     * @param feature The feature to check
     * @return <code>true</code> if the feature is licensed; <code>false</code> otherwise
     */
    public static boolean isFeatureLicensed(ProductFeature feature) {
        // The current license may be null; the two-argument overload treats that as unlicensed
        // rather than failing.
        License license = GoAnywhereLicense.getInstance().getLicense();
        return isFeatureLicensed(license, feature);
    }

    /**
     * Checks if a feature is licensed/enabled.
     *
     * @param license The license
     * @param feature The feature to check
     *
     * @return <code>true</code> if the feature is licensed; <code>false</code> otherwise
     */
    public static boolean isFeatureLicensed(License license, ProductFeature feature) {
        // Any exception thrown in this block is logged at the catch below, and the method then
        // returns false. That includes a ParseException from the expiry checks or a null feature
        // reaching the switch.
        try {
            // No license
            if (license == null) {
                // With no license at all, every feature is reported as not licensed.
                return false;
            }

            // Check operation mode
            if (license.getOperationMode() == LicenseOperationMode.NONE) {
                // Mode NONE disables every feature, even if the features map still holds unexpired
                // entries.
                return false;
            }

            // Check license expiration date
            if (LicenseAPI.isLicenseExpired(license)) {
                return false;
            }

            // Check feature
            Map<FeatureType, Feature> licensedFeatures = license.getFeaturesMap();
            Feature licensedFeature = null;
            // Each case maps one ProductFeature to one or more license FeatureTypes and returns
            // true on the first one that is present and unexpired. The order inside a case only
            // changes how many lookups run, never the result. Every case ends in an explicit
            // return, so no case falls through to the next.
            switch (feature) {
            // A single-type check: only an unexpired AGENTS_SERVICE entry grants this feature,
            // with no umbrella fallback.
            case AGENT_SERVER:
                licensedFeature = licensedFeatures.get(FeatureType.AGENTS_SERVICE);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            // AS2_RECEIVE is shared. Besides this case, it also grants HTTPS_SERVER and
            // SERVICES_MODULE below, so removing it from a license affects all three.
            case AS2_SERVER:
                licensedFeature = licensedFeatures.get(FeatureType.AS2_RECEIVE);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            // AS3_TASK depends on AS3_PARTNER alone. ADVANCED_WORKFLOWS does not grant it, unlike
            // most task cases further down.
            case AS3_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.AS3_PARTNER);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            case AS4:
                licensedFeature = licensedFeatures.get(FeatureType.AS4_PARTNER);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            // AS2_SEND grants the AS2 task here and is also one of the many types that satisfy
            // WORKFLOWS.
            case AS2_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.AS2_SEND);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            case PESIT_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.PESIT_CLIENT);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            case X12_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.EDI_X12);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            case EDIFACT_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.EDIFACT);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            // Either STANDARD_AGENTS or ADVANCED_AGENTS grants agent tasks. A license holding only
            // BASIC_AGENTS returns false here.
            case AGENT_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.STANDARD_AGENTS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_AGENTS);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    }
                }
                return false;
            // The common task pattern starts here: ADVANCED_WORKFLOWS acts as an umbrella that
            // grants the task on its own, and the task-specific type is checked only when the
            // umbrella is missing or expired.
            case BASE_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.BASE_TASKS);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    }
                }
                return false;
            case CLUSTERING:
                licensedFeature = licensedFeatures.get(FeatureType.CLUSTERING);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            case REPORTING:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_REPORTING);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            // Same umbrella pattern: an expired ADVANCED_WORKFLOWS entry falls through to
            // COMPRESSION_TASKS rather than failing the check outright.
            case COMPRESSION_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.COMPRESSION_TASKS);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    }
                }
                return false;
            case DATABASE_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.DATABASE_TASKS);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    }
                }
                return false;
            // Four alternatives grant this task. Example: if ADVANCED_WORKFLOWS, BASE_TASKS and
            // DATA_TRANSLATION_TASKS are all absent but DATABASE_TASKS is present and unexpired,
            // the fourth lookup succeeds and the result is true.
            case MODIFY_ROWSET_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.BASE_TASKS);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    } else {
                        licensedFeature = licensedFeatures.get(FeatureType.DATA_TRANSLATION_TASKS);
                        if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                            return true;
                        } else {
                            licensedFeature = licensedFeatures.get(FeatureType.DATABASE_TASKS);
                            if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            case DATA_TRANSLATION_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.DATA_TRANSLATION_TASKS);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    }
                }
                return false;
            case DOMAINS:
                licensedFeature = licensedFeatures.get(FeatureType.DOMAINS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            // Besides the workflow types, ADVANCED_REPORTING alone is enough to grant the email
            // task.
            case EMAIL_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.BASE_TASKS);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    } else {
                        licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_REPORTING);
                        if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                            return true;
                        }
                    }
                }
                return false;
            case FILECATALYST_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.FILECATALYST_TASK);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    }
                }
                return false;
            case FTP_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.FTP_TASK);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    }
                }
                return false;
            // Closing an FTP session is granted by any of four types, including SECURE_FTP_TASKS.
            // So a license that only has secure FTP tasks can still use this task.
            case FTP_CLOSE_SESSION_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.BASE_TASKS);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    } else {
                        licensedFeature = licensedFeatures.get(FeatureType.FTP_TASK);
                        if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                            return true;
                        } else {
                            licensedFeature = licensedFeatures.get(FeatureType.SECURE_FTP_TASKS);
                            if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            // The server-side FTP features each map to exactly one service type, so FTPS_SERVICE
            // does not grant FTP_SERVER and the reverse also holds.
            case FTPS_SERVER:
                licensedFeature = licensedFeatures.get(FeatureType.FTPS_SERVICE);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            case FTP_SERVER:
                licensedFeature = licensedFeatures.get(FeatureType.FTP_SERVICE);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            case GOFAST_SERVER:
                licensedFeature = licensedFeatures.get(FeatureType.GOFAST_SERVICE);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            case GODRIVE:
                licensedFeature = licensedFeatures.get(FeatureType.GODRIVE);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            case HTTP_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.HTTP_TASKS);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    }
                }
                return false;
            case ICAP_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.ICAP_TASK);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    }
                }
                return false;
            case GOFAST_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.GOFAST_TASKS);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    }
                }
                return false;
            // Six different types grant the HTTPS server: AS2_RECEIVE, AS4_PARTNER and the four
            // web-facing modules. Any one unexpired entry is sufficient.
            case HTTPS_SERVER:
                licensedFeature = licensedFeatures.get(FeatureType.AS2_RECEIVE);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.AS4_PARTNER);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    } else {
                        licensedFeature = licensedFeatures.get(FeatureType.GODRIVE);
                        if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                            return true;
                        } else {
                            licensedFeature = licensedFeatures.get(FeatureType.SECURE_MAIL);
                            if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                return true;
                            } else {
                                licensedFeature = licensedFeatures.get(FeatureType.SECURE_FOLDERS);
                                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                    return true;
                                } else {
                                    licensedFeature = licensedFeatures.get(FeatureType.SECURE_FORMS);
                                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
                return false;
            case PESIT_SERVER:
                licensedFeature = licensedFeatures.get(FeatureType.PESIT_SERVICE);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            // Secure FTP tasks need ADVANCED_WORKFLOWS or SECURE_FTP_TASKS. A plain FTP_TASK entry
            // does not grant them.
            case SECURE_FTP_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.SECURE_FTP_TASKS);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    }
                }
                return false;
            case SFTP_SERVER:
                licensedFeature = licensedFeatures.get(FeatureType.SFTP_SERVICE);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            case OPEN_PGP_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.OPEN_PGP_TASKS);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    }
                }
                return false;
            // The web client is granted by the same four module types that open the
            // SERVICES_MODULE chain, checked in a slightly different order. Order does not affect
            // the outcome.
            case WEB_CLIENT:
                licensedFeature = licensedFeatures.get(FeatureType.GODRIVE);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.SECURE_MAIL);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    } else {
                        licensedFeature = licensedFeatures.get(FeatureType.SECURE_FORMS);
                        if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                            return true;
                        } else {
                            licensedFeature = licensedFeatures.get(FeatureType.SECURE_FOLDERS);
                            if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            // WORKFLOWS is granted by any one of sixteen types tried in turn, from
            // ADVANCED_WORKFLOWS through ADVANCED_REPORTING. EDIFACT, SNMP_TASKS, SMS_TASKS,
            // FILECATALYST_TASK, AS3_PARTNER and AS4_PARTNER are not on this list. A license
            // holding only those reports WORKFLOWS as unlicensed, even though the matching task
            // cases return true.
            case WORKFLOWS:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.BASE_TASKS);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    } else {
                        licensedFeature = licensedFeatures.get(FeatureType.DATABASE_TASKS);
                        if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                            return true;
                        } else {
                            licensedFeature = licensedFeatures.get(FeatureType.DATA_TRANSLATION_TASKS);
                            if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                return true;
                            } else {
                                licensedFeature = licensedFeatures.get(FeatureType.FTP_TASK);
                                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                    return true;
                                } else {
                                    licensedFeature = licensedFeatures.get(FeatureType.SECURE_FTP_TASKS);
                                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                        return true;
                                    } else {
                                        licensedFeature = licensedFeatures.get(FeatureType.OPEN_PGP_TASKS);
                                        if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                            return true;
                                        } else {
                                            licensedFeature = licensedFeatures.get(FeatureType.COMPRESSION_TASKS);
                                            if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                                return true;
                                            } else {
                                                licensedFeature = licensedFeatures.get(FeatureType.HTTP_TASKS);
                                                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                                    return true;
                                                } else {
                                                    licensedFeature = licensedFeatures.get(FeatureType.MQ_TASKS);
                                                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                                        return true;
                                                    } else {
                                                        licensedFeature = licensedFeatures.get(FeatureType.ICAP_TASK);
                                                        if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                                            return true;
                                                        } else {
                                                            licensedFeature = licensedFeatures.get(FeatureType.GOFAST_TASKS);
                                                            if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                                                return true;
                                                            } else {
                                                                licensedFeature = licensedFeatures.get(FeatureType.AS2_SEND);
                                                                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                                                    return true;
                                                                } else {
                                                                    licensedFeature = licensedFeatures.get(FeatureType.PESIT_CLIENT);
                                                                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                                                        return true;
                                                                    } else {
                                                                        licensedFeature = licensedFeatures.get(FeatureType.EDI_X12);
                                                                        if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                                                            return true;
                                                                        } else {
                                                                            // This is the last fallback in the WORKFLOWS chain.
                                                                            // Reaching it means all fifteen earlier types were
                                                                            // absent or expired.
                                                                            licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_REPORTING);
                                                                            if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                                                                 return true;
                                                                             }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return false;
            case SNMP_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.SNMP_TASKS);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    }
                }
                return false;
            case SMS_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.SMS_TASKS);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    }
                }
                return false;
            // The three agent tiers are checked independently with exact matches. An
            // ADVANCED_AGENTS entry does not make BASIC_AGENTS or STANDARD_AGENTS true.
            case BASIC_AGENTS:
                licensedFeature = licensedFeatures.get(FeatureType.BASIC_AGENTS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            case STANDARD_AGENTS:
                licensedFeature = licensedFeatures.get(FeatureType.STANDARD_AGENTS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            case ADVANCED_AGENTS:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_AGENTS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            case MQ_TASK:
                licensedFeature = licensedFeatures.get(FeatureType.ADVANCED_WORKFLOWS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.MQ_TASKS);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    }
                }
                return false;
            case SECURE_FOLDERS:
                licensedFeature = licensedFeatures.get(FeatureType.SECURE_FOLDERS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            case SECURE_MAIL:
                licensedFeature = licensedFeatures.get(FeatureType.SECURE_MAIL);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            case SECURE_FORMS:
                licensedFeature = licensedFeatures.get(FeatureType.SECURE_FORMS);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                }
                return false;
            // The services module is granted by any of nine types: the four web modules, then the
            // GoFast, AS2 receive, FTP, FTPS and SFTP services. PESIT_SERVICE and AGENTS_SERVICE
            // are not among them.
            case SERVICES_MODULE:
                licensedFeature = licensedFeatures.get(FeatureType.GODRIVE);
                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    return true;
                } else {
                    licensedFeature = licensedFeatures.get(FeatureType.SECURE_MAIL);
                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        return true;
                    } else {
                        licensedFeature = licensedFeatures.get(FeatureType.SECURE_FORMS);
                        if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                            return true;
                        } else {
                            licensedFeature = licensedFeatures.get(FeatureType.SECURE_FOLDERS);
                            if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                return true;
                            } else {
                                licensedFeature = licensedFeatures.get(FeatureType.GOFAST_SERVICE);
                                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                    return true;
                                } else {
                                    licensedFeature = licensedFeatures.get(FeatureType.AS2_RECEIVE);
                                    if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                        return true;
                                    } else {
                                        licensedFeature = licensedFeatures.get(FeatureType.FTP_SERVICE);
                                        if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                            return true;
                                        } else {
                                            licensedFeature = licensedFeatures.get(FeatureType.FTPS_SERVICE);
                                            if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                                return true;
                                            } else {
                                                licensedFeature = licensedFeatures.get(FeatureType.SFTP_SERVICE);
                                                if (licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                return false;
            // Any ProductFeature without a case, including constants added later, is reported as
            // not licensed. A new constant needs its own case to become grantable.
            default:
                return false;
            }
        } catch (Exception e) {
            // The exception is only logged; control continues to the final return, so callers see
            // a failure as false.
            LOGGER.error(e.getMessage(), e);
        }
        return false;
    }

    /**
     * @param feature The feature
     *
     * @return The feature's restrictions
     */
    public static FeatureRestrictions getFeatureRestrictions(License license, ProductFeature feature) {
        // Tracks which license type the result reports. It starts as ADVANCED_WORKFLOWS and is
        // replaced by a task-specific type when the umbrella cannot be used.
        FeatureType licensedFeatureType = null;
        // Created before the try so it is returned even when an unexpected exception interrupts
        // processing. Fields set before the failure stay in place.
        FeatureRestrictions results = new FeatureRestrictions();
        try {
            if (license == null) {
                // With no license, only the feature type is set, to UNKNOWN. Licensed and quantity
                // keep whatever FeatureRestrictions starts with.
                results.setFeatureType(FeatureType.UNKNOWN);
                return results;
            }
            // Valid license
            boolean valid = true;
            // Unlike isFeatureLicensed, an invalid license does not return early here. Validity is
            // recorded, and the feature type is still resolved, so callers learn which type
            // governs the feature even when nothing is granted.
            if (license.getOperationMode() == LicenseOperationMode.NONE) {
                valid = false;
            } else {
                // Check expiration date
                if (LicenseAPI.isLicenseExpired(license)) {
                    valid = false;
                }
            }

            // Check feature
            Map<FeatureType, Feature> licensedFeatures = license.getFeaturesMap();
            // First check if Advanced Workflows is present
            licensedFeatureType = FeatureType.ADVANCED_WORKFLOWS;
            // The umbrella is checked first, whatever feature was asked for. This means the
            // supported-feature switch is only consulted when the umbrella is absent or unusable.
            Feature licensedFeature = licensedFeatures.get(licensedFeatureType);
            if (licensedFeature != null) { // Advanced Workflows is present
                results.setFeatureType(licensedFeatureType);
                // The umbrella grants the feature only when the whole license is valid and the
                // ADVANCED_WORKFLOWS entry itself is unexpired.
                if (valid && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    results.setLicensed(true);
                    // The quantity is set to -1 instead of being read from a feature entry.
                    // Example: a valid license with unexpired ADVANCED_WORKFLOWS asked about
                    // FTP_TASK yields type ADVANCED_WORKFLOWS, licensed true and quantity -1, even
                    // if an FTP_TASK entry with its own quantity exists.
                    results.setQuantity(-1);
                } else  {
                    // Process task constraints
                    switch (feature) {
                    case FTP_TASK:
                        licensedFeatureType = FeatureType.FTP_TASK;
                        licensedFeature = licensedFeatures.get(licensedFeatureType);
                        break;
                    case HTTP_TASK:
                        licensedFeatureType = FeatureType.HTTP_TASKS;
                        licensedFeature = licensedFeatures.get(licensedFeatureType);
                        break;
                    case SECURE_FTP_TASK:
                        licensedFeatureType = FeatureType.SECURE_FTP_TASKS;
                        licensedFeature = licensedFeatures.get(licensedFeatureType);
                        break;
                    // Only FTP_TASK, HTTP_TASK and SECURE_FTP_TASK are supported. Any other
                    // feature throws with a localized message naming the feature. This happens
                    // only when the umbrella is unusable, so an unsupported feature can still
                    // return a licensed result from the branch above.
                    default:
                        String message = ProductLicenseMessages.getBundleString("error.featureRestrictions.notSupportedFeature");
                        message = MessageFormat.format(message, feature.toString());
                        throw new IllegalArgumentException(message);
                    }
                    // Validity, presence and feature expiry must all hold. Otherwise licensed and
                    // quantity are left untouched, while the type below is still overwritten.
                    if (valid && licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                        results.setLicensed(true);
                        results.setQuantity(licensedFeature.getQuantity());
                    }
                    // The reported type changes from ADVANCED_WORKFLOWS to the specific type even
                    // when the specific feature is missing. So the result names the type that was
                    // actually evaluated.
                    results.setFeatureType(licensedFeatureType);
                }
            } else { // Advanced Workflows not present
                // Process task constraints
                switch (feature) {
                case FTP_TASK:
                    licensedFeatureType = FeatureType.FTP_TASK;
                    licensedFeature = licensedFeatures.get(licensedFeatureType);
                    break;
                case HTTP_TASK:
                    licensedFeatureType = FeatureType.HTTP_TASKS;
                    licensedFeature = licensedFeatures.get(licensedFeatureType);
                    break;
                case SECURE_FTP_TASK:
                    licensedFeatureType = FeatureType.SECURE_FTP_TASKS;
                    licensedFeature = licensedFeatures.get(licensedFeatureType);
                    break;
                default:
                    String message = ProductLicenseMessages.getBundleString("error.featureRestrictions.notSupportedFeature");
                    message = MessageFormat.format(message, feature.toString());
                    throw new IllegalArgumentException(message);
                }
                // Example: a valid license with no umbrella and an unexpired FTP_TASK entry of
                // quantity 5 gives type FTP_TASK, licensed true and quantity 5. If the license has
                // expired, the type is still FTP_TASK but nothing is granted.
                if (valid && licensedFeature != null && !LicenseAPI.isFeatureExpired(licensedFeature)) {
                    results.setLicensed(true);
                    results.setQuantity(licensedFeature.getQuantity());
                }
                results.setFeatureType(licensedFeatureType);
            }
        } catch (IllegalArgumentException e) {
            // Rethrown so the unsupported-feature error reaches the caller. Without this clause,
            // the generic catch below would log it and return a partial result.
            throw e;
        } catch (Exception e) {
            // Other failures, such as a ParseException from the expiry checks, are logged. The
            // method then returns whatever fields were set before the failure.
            LOGGER.error(e.getMessage(), e);
        }
        return results;
    }

    public static int getFeatureQuantity(FeatureType featureType)
    {
        // Uses the current license, which may be null; the overload answers 0 in that case.
        License license = GoAnywhereLicense.getInstance().getLicense();
        return getFeatureQuantity(license, featureType);
    }

    public static int getFeatureQuantity(License license, FeatureType featureType)
    {
        // Zero is the answer for a missing license, mode NONE, an expired license, an absent
        // feature type or a feature that has expired.
        int result = 0;
        try
        {
            if (license == null)
            {
                return result;
            }
            if (license.getOperationMode() == LicenseOperationMode.NONE)
            {
                return result;
            }
            if (LicenseAPI.isLicenseExpired(license))
            {
                return result;
            }

            // Scans the feature list rather than the map, so every entry of the requested type is
            // seen. If several unexpired entries share the type, the last one's quantity wins.
            // Expired entries are skipped without resetting a quantity found earlier.
            List<Feature> featureList = license.getFeatures();
            for (Feature feature : featureList)
            {
                if (feature.getFeatureType() == featureType)
                {
                    if (!LicenseAPI.isFeatureExpired(feature))
                    {
                        result = feature.getQuantity();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // After logging, the method returns the result reached so far. That is 0 unless a
            // matching feature had already been read before the failure.
            LOGGER.error("Error retrieving feature quantity",e);
        }
        return result;
    }

    /**
     * @return The license bundle
     */
    public static String getLicenseBundle() {
        // Pure delegation to the singleton; no validity checks are applied.
        return GoAnywhereLicense.getInstance().getLicenseBundle();
    }

    /**
     * @return The license's account ID
     */
    public static String getLicenseAccountID() {
        // Reads the account ID from the current license without the operation-mode or expiry
        // checks the other queries apply.
        return GoAnywhereLicense.getInstance().getLicense().getAccountId();
    }

    /**
     * Returns the ACTIVE product license.
     *
     * @return The ACTIVE product license
     */
    public static ProductLicenseBE getLicense(Locale locale) {
        License license = GoAnywhereLicense.getInstance().getLicense();

        // Every feature in the license is listed, expired or not. Each bean carries the feature's
        // expiration so the display can show it.
        List<ProductLicenseFeatureBE> features = new ArrayList<>();
        for (Feature feature : (List<Feature>) license.getFeatures()) {
            // Name and description are resolved for the caller's locale through LicenseUtilities;
            // the expiration is passed through unchanged.
            features.add(new ProductLicenseFeatureBE(LicenseUtilities.getName(feature, locale), LicenseUtilities.getDescription(feature, locale), feature.getExpiration()));
        }
        // Mode, type and server ID come from the private helpers below. Each helper fetches the
        // license from the singleton again rather than using the local variable.
        ProductLicenseBE bean = new ProductLicenseBE(
                getProductLicenseMode(),
                getProductLicenseType(),
                getLicenseServerId(),
                license.getOrganization(),
                license.getCreationDate(),
                license.getActivatedDate(),
                license.getActivatedBy(),
                license.getExpirationDate(),
                features);
        return bean;
    }

    /**
     * Applies the same three-step gate as isFeatureLicensed, but throws LicenseException with a
     * distinct message for each failure instead of returning false. The null check must come first
     * because the next check calls a method on the license.
     */
    public static void checkLicenseValidity() throws LicenseException{
        License license = GoAnywhereLicense.getInstance().getLicense();
        if (license == null) {
            throw new LicenseException("No license found");
        }
        if (license.getOperationMode() == LicenseOperationMode.NONE) {
            throw new LicenseException("Invalid license");
        }
        // The expiry check can throw ParseException, which is reported as a LicenseException with
        // its own message. Callers therefore only need to handle one exception type.
        try {
            if (LicenseAPI.isLicenseExpired(license)) {
                throw new LicenseException("License is expired");
            }
        } catch (ParseException e) {
            throw new LicenseException("Unable to check license expiration");
        }
    }

    /**
     * Turns the license's mode, plus its offline flag, into the product's own mode enum. A null
     * license or an unrecognized mode yields UNKNOWN.
     */
    private static ProductLicenseMode getProductLicenseMode() {
        ProductLicenseMode mode = ProductLicenseMode.UNKNOWN;
        License license = GoAnywhereLicense.getInstance().getLicense();
        if (license != null) {
            switch (license.getLicenseMode()) {
            case STANDARD:
                // A STANDARD license is shown as OFFLINE when it is offline. The ONLINE mode has
                // no offline check.
                if (license.isOffline()) {
                    mode = ProductLicenseMode.OFFLINE;
                } else {
                    mode = ProductLicenseMode.STANDARD;
                }
                break;
            case ONLINE:
                mode = ProductLicenseMode.ONLINE;
                break;
            default:
                mode = ProductLicenseMode.UNKNOWN;
                break;
            }
        }
        return mode;
    }

    /**
     * Maps the license type onto the product's type enum. EVAL becomes EVALUATION and PERM becomes
     * PAID; a null license or an unlisted type gives UNLICENSED.
     */
    private static ProductLicenseType getProductLicenseType() {
        ProductLicenseType type = ProductLicenseType.UNLICENSED;
        License license = GoAnywhereLicense.getInstance().getLicense();
        if (license != null) {
            switch (license.getLicenseType()) {
            case EVAL:
                type = ProductLicenseType.EVALUATION;
                break;
            case FREE:
                type = ProductLicenseType.FREE;
                break;
            case PERM:
                type = ProductLicenseType.PAID;
                break;
            case LIMITED_FREE_TRIAL:
                type = ProductLicenseType.LIMITED_FREE_TRIAL;
                break;
            default:
                type = ProductLicenseType.UNLICENSED;
                break;
            }
        }
        return type;
    }

    private static String getLicenseServerId() {
        // An empty string is returned when no license is loaded, so the bean never receives a null
        // server ID from this helper.
        String serverId = "";
        License license = GoAnywhereLicense.getInstance().getLicense();
        if (license != null) {
            // The raw server ID is formatted through StringUtilities.hyphenate with an argument of
            // 4 before it is shown.
            serverId = StringUtilities.hyphenate(license.getServerId(), 4);
        }
        return serverId;
    }
}
