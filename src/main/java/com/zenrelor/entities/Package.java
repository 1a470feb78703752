/*
 * Holds one package record: a numeric id, a code, a name and a price, all set through the
 * constructor.
 */
package com.zenrelor.entities;

public class Package {

    public Integer IdPackage;
    public String CodPackage;
    public String Name;
    public Double Price;

    public Package(Integer idPackage, String codPackage, String name, Double price) {
        this.IdPackage = idPackage;
        this.CodPackage = codPackage;
        this.Name = name;
        this.Price = price;
    }
}
