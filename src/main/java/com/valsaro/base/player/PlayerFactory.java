package com.valsaro.base.player;

public class PlayerFactory {

    public static PlayerBase createSohuPlayer() {
        return new SohuPlayer();
    }

    public static PlayerBase createSystemPlayer() {
        return new SystemPlayer();
    }
}
