/*
 * Plain data holders: a Clinica owns a list of Expediente, each Expediente owns a list of
 * Consulta, and the Clinica also owns a list of Convenio. Every field is public and each
 * constructor only assigns the references it is given, so the lists stay shared with whoever built
 * them. Changes a caller makes to those lists later are visible through the object. Convenio is
 * the only type here with an ordering.
 */
package timo.ecocloud.pojos;

import java.util.List;

public class Clinica {
    public int idMedicoClinica;
    public int idClinica;
    public String clinica;
    public String pathClinica;
    public String endereco;
    public String telefone;

    public List<Expediente> expedientes;
    public List<Convenio> convenios;

    public Clinica(int idMedicoClinica, int idClinica, String clinica, String pathClinica, String endereco, String telefone, List<Expediente> expedientes, List<Convenio> convenios) {
        this.idMedicoClinica = idMedicoClinica;
        this.idClinica = idClinica;
        this.clinica = clinica;
        this.pathClinica = pathClinica;
        this.endereco = endereco;
        this.telefone = telefone;
        this.expedientes = expedientes;
        this.convenios = convenios;
    }

    /**
     * idClinica and idConsulta are held as String here, while Clinica.idClinica is an int, so
     * matching a Consulta to its Clinica needs a conversion.
     */
    public static class Consulta {
        public int idMedicoClinica;
        public String diaConsulta;
        public String dataConsulta;
        public String idClinica;
        public String idConsulta;
        public String horarioConsulta;

        public Consulta(int idMedicoClinica, String diaConsulta, String dataConsulta, String idClinica, String idConsulta, String horarioConsulta) {
            this.idMedicoClinica = idMedicoClinica;
            this.diaConsulta = diaConsulta;
            this.dataConsulta = dataConsulta;
            this.idClinica = idClinica;
            this.idConsulta = idConsulta;
            this.horarioConsulta = horarioConsulta;
        }
    }

    public static class Expediente {
        public int idMedicoClinica;
        public String diaExpediente;
        public String inicioExpediente;
        public String fimExpediente;
        public String duracaoExpediente;
        public int statusExpediente;

        public List<Consulta> consultas;

        public Expediente(int idMedicoClinica, String diaExpediente, String inicioExpediente, String fimExpediente, String duracaoExpediente, int statusExpediente, List<Consulta> consultas) {
            this.idMedicoClinica = idMedicoClinica;
            this.diaExpediente = diaExpediente;
            this.inicioExpediente = inicioExpediente;
            this.fimExpediente = fimExpediente;
            this.duracaoExpediente = duracaoExpediente;
            this.statusExpediente = statusExpediente;
            this.consultas = consultas;
        }
    }

    /**
     * Natural order uses only the convenio text, so sorting a list of these orders it by that
     * text. Two instances with the same text compare as 0 even when idConvenio or idMedico differ.
     */
    public static class Convenio implements Comparable<Convenio>{
        public int idConvenio;
        public String convenio;
        public int idMedico;

        public Convenio(int idConvenio, String convenio, int idMedico) {
            this.idConvenio = idConvenio;
            this.convenio = convenio;
            this.idMedico = idMedico;
        }

        @Override
        public int compareTo(Convenio convenio) {
            // String.compareTo is case-sensitive, so "Zeta" sorts before "alfa". A null convenio
            // on either side throws NullPointerException.
            return this.convenio.compareTo(convenio.convenio);
        }
    }
}
