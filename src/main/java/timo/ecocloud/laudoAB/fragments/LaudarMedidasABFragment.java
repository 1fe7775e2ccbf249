/*
 * Uses the shared FragmentLaudarMedidas behaviour unchanged for this report.
 */
package timo.ecocloud.laudoAB.fragments;

import timo.ecocloud.commons.fragments.FragmentLaudarMedidas;

public class LaudarMedidasABFragment extends FragmentLaudarMedidas {
}
