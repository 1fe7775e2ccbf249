/*
 * Reuses FragmentLaudarMedidas unchanged, adding no behaviour of its own.
 */
package timo.ecocloud.laudoD.fragments;

import timo.ecocloud.commons.fragments.FragmentLaudarMedidas;

public class LaudarMedidasDFragment extends FragmentLaudarMedidas
{

}
