/*
 * Natural order compares only nome with case-sensitive String.compareTo, and a null nome throws.
 * The constructor leaves idMedico at 0 until a caller assigns it. toString omits crm and uf.
 */
package timo.ecocloud.pojos;

public class Medico implements Comparable<Medico> {
    public int idMedico;
    public String nome;
    public String email;
    public String crm;
    public String uf;

    public Medico(String nome, String email,String crm,String uf) {
        this.nome = nome;
        this.email = email;
        this.crm =crm;
        this.uf = uf;
    }

    @Override
    public String toString() {
        return "Medico{" +
                "idMedico=" + idMedico +
                ", nome='" + nome + '\'' +
                ", email='" + email + '\'' +
                '}';
    }


    @Override
    public int compareTo(Medico medico) {
        return this.nome.compareTo(medico.nome);
    }
}
