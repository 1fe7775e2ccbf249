/*
 * Inherits all behavior from FragmentLaudarMedidas unchanged, giving this package its own fragment
 * type.
 */
package timo.ecocloud.laudoC.fragments;

import timo.ecocloud.commons.fragments.FragmentLaudarMedidas;

public class LaudarMedidasCFragment extends FragmentLaudarMedidas {
}
