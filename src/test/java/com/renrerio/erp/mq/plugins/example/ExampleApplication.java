/*
 * Runs the library's send path and read-back path in one process. For each argument it publishes a
 * message under METHOD, receives it from the same queue, resolves the body through getBody and
 * hands it to the handler found under METHOD. A refused send is printed and the loop moves on to
 * the next argument, and the context is closed at the end.
 */
package com.renrerio.erp.mq.plugins.example;

import com.renrerio.erp.mq.plugins.annotation.EnableTcbjMqHandler;
import com.renrerio.erp.mq.plugins.annotation.TcbjMqHandleMethod;
import com.renrerio.erp.mq.plugins.beans.TcbjMqHandleServiceContainer;
import com.renrerio.erp.mq.plugins.exception.TcbjMqException;
import com.renrerio.erp.mq.plugins.inf.IMqHandleService;
import com.renrerio.erp.mq.plugins.inf.ITcbjMQHandleInterface;

import java.nio.charset.StandardCharsets;

import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.stereotype.Component;

/**
 * 示例应用：把每个命令行参数作为一条消息发送到本机RabbitMQ，再取回、读回消息体并交给处理服务
 */
@SpringBootApplication
@EnableTcbjMqHandler
public class ExampleApplication {

    static final String QUEUE = "tcbj.mq.example";

    /**
     * Used both as the method of each sent message and as the key the handler is registered under,
     * which is how the container finds PrintHandleService.
     */
    static final String METHOD = "example.print";

    @Bean
    public Queue exampleQueue() {
        return new Queue(QUEUE, false);
    }

    @Component
    @TcbjMqHandleMethod(METHOD)
    static class PrintHandleService implements IMqHandleService {

        @Override
        public void onMessage(String body) {
            System.out.println("handled body: " + body);
        }

        @Override
        public boolean needRetryWhenError(String errMsg, String body) {
            // Returns false, so a failed message is not retried.
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        // src-system must be set or start-up fails; the logging levels keep output to the println
        // lines and the library's info logs.
        ConfigurableApplicationContext context = new SpringApplicationBuilder(ExampleApplication.class)
                .properties("tcbj.jxc.mq.config.src-system=EXAMPLE", "spring.main.banner-mode=off",
                        "logging.level.root=warn", "logging.level.com.renrerio.erp.mq.plugins.impl=info")
                .run();
        ITcbjMQHandleInterface mqHandleInterface = context.getBean(ITcbjMQHandleInterface.class);
        RabbitTemplate rabbitTemplate = context.getBean(RabbitTemplate.class);
        TcbjMqHandleServiceContainer handleServiceContainer = context.getBean(TcbjMqHandleServiceContainer.class);
        for (String arg : args) {
            try {
                mqHandleInterface.send("", QUEUE, METHOD, arg);
                Message received = rabbitTemplate.receive(QUEUE, 5000);
                String text = new String(received.getBody(), StandardCharsets.UTF_8);
                System.out.println("received message: " + text);
                // The received text carries only the key, so getBody fetches the body that was
                // stored when sending.
                handleServiceContainer.getCommonQuery(METHOD).onMessage(mqHandleInterface.getBody(text));
            } catch (TcbjMqException e) {
                System.out.println("refused [" + arg + "]: " + e.getMessage());
            }
        }
        context.close();
    }
}
