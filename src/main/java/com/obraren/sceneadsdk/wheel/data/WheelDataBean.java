package com.obraren.sceneadsdk.wheel.data;

import java.util.List;

/**
 * The wheel's data from the server: the lotteries used so far and the extra rewards.
 */
public class WheelDataBean {
    private int useCount;
    private List<ExtConfigs> extConfigs;

    public int getUseCount() {
        return useCount;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }

    public List<ExtConfigs> getExtConfigs() {
        return extConfigs;
    }

    public void setExtConfigs(List<ExtConfigs> extConfigs) {
        this.extConfigs = extConfigs;
    }

    /**
     * An extra reward, due after lessLotteryCount lotteries. Status 1: due and not taken; 0: taken.
     */
    public static class ExtConfigs {
        private int id;
        private int position;
        private int lessLotteryCount;
        private int status;
        private String img;
        private String imgOpen;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getLessLotteryCount() {
            return lessLotteryCount;
        }

        public void setLessLotteryCount(int lessLotteryCount) {
            this.lessLotteryCount = lessLotteryCount;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getImgOpen() {
            return imgOpen;
        }

        public void setImgOpen(String imgOpen) {
            this.imgOpen = imgOpen;
        }
    }
}
